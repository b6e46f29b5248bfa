/*
 * Feeds an expandable list with questions as groups and their answers as children. Answers are
 * looked up by the question text in the map, so the order of questionsList fixes the group order.
 * Every question must have an entry in answersList, or counting and fetching its children fails.
 * Both group and child rows inflate the same item layout afresh on each call and use the fixed
 * text colour given to the constructor.
 */
package solravo.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import io.cordova.payjoy.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FaqsAdapter extends BaseExpandableListAdapter {

    ArrayList<String> questionsList;
    HashMap<String, ArrayList<String>> answersList;
    Context context;
    int textColor;

    public FaqsAdapter(ArrayList<String> questionsList, HashMap<String, ArrayList<String>> answersList, Context context, int textColor) {
        this.questionsList = questionsList;
        this.answersList = answersList;
        this.context = context;
        this.textColor = textColor;
    }

    @Override
    public int getGroupCount() {
        return this.questionsList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // get returns null for a question that is missing from the map, and size() then throws
        // NullPointerException.
        return this.answersList.get(this.questionsList.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.questionsList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.answersList.get(this.questionsList.get(groupPosition))
                .get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child of a group reports the group's position as its id; hasStableIds returning
        // false tells the list not to rely on these ids.
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        String questionHeader = (String) getGroup(groupPosition);

        LayoutInflater infalInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored and replaced on every call, so no state from a recycled row can
        // carry over between questions.
        convertView = infalInflater.inflate(R.layout.item_faqs_groups, null);

        TextView tvFaqsGrop = convertView.findViewById(R.id.faqs_text_group);
        tvFaqsGrop.setText(questionHeader);
        tvFaqsGrop.setTextColor(textColor);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final String answer = (String) getChild(groupPosition, childPosition);

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Answers reuse the group layout and its faqs_text_group TextView, so questions and
        // answers are drawn alike.
        convertView = layoutInflater.inflate(R.layout.item_faqs_groups, null);
        TextView tvFaqsAns = convertView.findViewById(R.id.faqs_text_group);
        tvFaqsAns.setText(answer);
        tvFaqsAns.setTextColor(textColor);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false keeps answer rows from being selected.
        return false;
    }
}
