/*
 * Holds one dial pad key, meaning its digit or symbol and its letter caption, and builds the
 * twelve-key set. createDataSet returns the keys in reading order, so three per row gives 1 2 3, 4
 * 5 6, 7 8 9, * 0 #. GridDialAdapter shows them in exactly this list order.
 */
package solravo.voz.DialActivity;

import java.util.ArrayList;

public class GridDialModel {
    public String numericValue;
    public String lettersValue;

    public GridDialModel(String oValue, String oLetters) {
        numericValue = oValue;
        lettersValue = oLetters;
    }

    public static ArrayList<GridDialModel> createDataSet() {
        ArrayList<GridDialModel> data = new ArrayList<GridDialModel>();

        // Each index from 0 to 11 maps to one key, so the returned list always holds twelve
        // entries in this fixed order.
        for (int i = 0; i < 12; i++) {
            GridDialModel tmpData;
            switch (i) {
                case 0:
                    // Keys without letters get an empty caption rather than null, so their letter
                    // view shows nothing.
                    tmpData = new GridDialModel("1", "");
                    break;
                case 1:
                    tmpData = new GridDialModel("2", "ABC");
                    break;
                case 2:
                    tmpData = new GridDialModel("3", "DEF");
                    break;
                case 3:
                    tmpData = new GridDialModel("4", "GHI");
                    break;
                case 4:
                    tmpData = new GridDialModel("5", "JKL");
                    break;
                case 5:
                    tmpData = new GridDialModel("6", "MNO");
                    break;
                case 6:
                    tmpData = new GridDialModel("7", "PQRS");
                    break;
                case 7:
                    tmpData = new GridDialModel("8", "TUV");
                    break;
                case 8:
                    tmpData = new GridDialModel("9", "WXY");
                    break;
                case 9:
                    tmpData = new GridDialModel("*", "");
                    break;
                case 10:
                    // The 0 key carries "+" as its caption.
                    tmpData = new GridDialModel("0", "+");
                    break;
                case 11:
                    tmpData = new GridDialModel("#", "");
                    break;
                default:
                    tmpData = new GridDialModel(Integer.toString(i + 1), null);
            }
            data.add(tmpData);
        }
        return data;
    }
}
