/*
 * Supplies the pager's three pages: home at position 0, dial at 1 and contacts at 2, each a fresh
 * fragment from its newInstance factory.
 */
package solravo.voz;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solravo.voz.ContactFragment;
import com.solravo.voz.DialFragment;
import com.solravo.voz.HomeFragment;

public class VozSectionPagerAdapter extends FragmentPagerAdapter {



    public VozSectionPagerAdapter(FragmentManager fragmentManager){

        super(fragmentManager);

    }

    @Override
    public Fragment getItem(int position){
        switch (position){
            case 0:
                return HomeFragment.newInstance();
            case 1:
                return DialFragment.newInstance();
            case 2:
                return ContactFragment.newInstance();
            // Any other position also yields the home page.
            default:
                return HomeFragment.newInstance();
        }
    }

    @Override
    public int getCount(){

        // Must match the number of cases handled in getItem.
        return 3;
    }
}
