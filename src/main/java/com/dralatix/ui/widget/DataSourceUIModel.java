/*
 * Models of the activity feed filter are saved as one JSON array in the shared preferences and
 * rebuilt from it with the same five fields. The comparator orders them for display.
 */
package com.dralatix.ui.widget;

import android.content.Context;
import android.text.TextUtils;

import com.dralatix.core.tools.log.QL;
import com.dralatix.utility.QMSharedPreferenceUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * A data source of the activity feed as its filter shows it: the name of its component type, its title and
 * icon, whether the filter lists it and whether it is selected (its cards are shown).
 */
public class DataSourceUIModel extends MultiSpinnerUIModel {

    /**
     * Every save overwrites this single key, so only the last saved list is kept.
     */
    private static final String PREFERENCE_KEY = "activityFeedDataSourceEnabledState";
    private static final String KEY_NAME = "name";
    private static final String KEY_TITLE = "title";
    private static final String KEY_ICON = "iconResourceId";
    private static final String KEY_DISPLAY_IN_FILTER = "displayInFilter";
    private static final String KEY_SELECTED = "selected";

    private String mName;
    private String mTitle;
    private int mIconResourceId;
    private boolean mDisplayInFilter;

    /**
     * A new model is selected.
     */
    public DataSourceUIModel(String name, String title, int iconResourceId, boolean displayInFilter) {
        // A new model starts selected, the same default the restore uses when the saved flag is
        // missing.
        super(true);
        mName = name;
        mTitle = title;
        mIconResourceId = iconResourceId;
        mDisplayInFilter = displayInFilter;
    }

    public String getName() {
        return mName;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getIconResourceId() {
        return mIconResourceId;
    }

    public boolean getDisplayInFilter() {
        return mDisplayInFilter;
    }

    /**
     * Saves the selection state of the models (in the shared preferences).
     */
    public static void persistDataSourceEnabledState(Context context, ArrayList<DataSourceUIModel> models) {
        // Null input returns early and leaves the earlier saved value as it was.
        if (context == null || models == null) {
            return;
        }
        JSONArray array = new JSONArray();
        try {
            for (DataSourceUIModel model : models) {
                JSONObject item = new JSONObject();
                item.put(KEY_NAME, model.getName());
                item.put(KEY_TITLE, model.getTitle());
                item.put(KEY_ICON, model.getIconResourceId());
                item.put(KEY_DISPLAY_IN_FILTER, model.getDisplayInFilter());
                item.put(KEY_SELECTED, model.isSelected());
                array.put(item);
            }
        } catch (JSONException e) {
            QL.with(DataSourceUIModel.class).e("Unable to persist the activity feed filter: " + e.getMessage());
            return;
        }
        QMSharedPreferenceUtility.putStringSharedPreferences(context, PREFERENCE_KEY, array.toString());
    }

    /**
     * The models saved last by {@link #persistDataSourceEnabledState(Context, ArrayList)}, or null when none were.
     */
    public static ArrayList<DataSourceUIModel> retrieveDataSourceEnabledState(Context context) {
        if (context == null) {
            return null;
        }
        // A missing or empty value gives null. Saving an empty list stores "[]", which is read
        // back as an empty list, not null.
        String saved = QMSharedPreferenceUtility.getStringSharedPreferences(context, PREFERENCE_KEY, null);
        if (TextUtils.isEmpty(saved)) {
            return null;
        }
        ArrayList<DataSourceUIModel> models = new ArrayList<DataSourceUIModel>();
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // A missing field reads as "", 0 or false, so a restored name or title is never
                // null.
                DataSourceUIModel model = new DataSourceUIModel(item.optString(KEY_NAME), item.optString(KEY_TITLE),
                        item.optInt(KEY_ICON), item.optBoolean(KEY_DISPLAY_IN_FILTER));
                model.setSelected(item.optBoolean(KEY_SELECTED, true));
                models.add(model);
            }
        } catch (JSONException e) {
            // One malformed entry discards the whole list, and the caller gets null as if nothing
            // had been saved.
            QL.with(DataSourceUIModel.class).e("Unable to read the activity feed filter: " + e.getMessage());
            return null;
        }
        return models;
    }

    /**
     * Orders the models by title (case-insensitive), then by name.
     */
    public static class DataSourceUIModelComparator implements Comparator<DataSourceUIModel> {

        @Override
        public int compare(DataSourceUIModel lhs, DataSourceUIModel rhs) {
            // A null title compares as "", so it sorts before any non-empty title.
            String lhsTitle = lhs.getTitle() == null ? "" : lhs.getTitle();
            String rhsTitle = rhs.getTitle() == null ? "" : rhs.getTitle();
            int result = lhsTitle.compareToIgnoreCase(rhsTitle);
            if (result == 0) {
                String lhsName = lhs.getName() == null ? "" : lhs.getName();
                String rhsName = rhs.getName() == null ? "" : rhs.getName();
                // The name tiebreak is case-sensitive. For example, with titles "Agenda" and
                // "agenda" the two tie, and names "B" and "a" then put "B" first.
                result = lhsName.compareTo(rhsName);
            }
            return result;
        }
    }
}
