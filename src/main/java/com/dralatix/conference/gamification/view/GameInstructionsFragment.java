/*
 * Shows the game's instructions as a vertical list of rows built by hand from a database cursor,
 * followed by a button that leads to the leaderboard. The host activity must implement
 * ObservableSubject and QMButtonListener. onAttach casts the activity to both, onCreate gets the
 * instruction and date DAOs from the gamification component and registers an observer handler, and
 * onCreateView finds the views and then binds the content. Instructions mapped to an absent or
 * hidden component are skipped, and placeholders for the game's start and end times are filled in
 * from the stored game date.
 */
package com.dralatix.conference.gamification.view;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.common.QMButtonListener;
import com.dralatix.conference.gamification.QPGamificationComponent;
import com.dralatix.conference.gamification.dao.GameDateDAO;
import com.dralatix.conference.gamification.dao.GameInstructionDAO;
import com.dralatix.conference.gamification.model.QPGameDate;
import com.dralatix.conference.gamification.model.QPGameInstruction;
import com.dralatix.conference.gamification.service.GamificationNetworkHelper;
import com.dralatix.core.pattern.observer.ObservableSubject;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

public class GameInstructionsFragment extends QMFragment {
    public static final String TAG = "GameInstructionsFragment";

    private Cursor mCursor;

    private GameDateDAO mGameDateDAO;

    private GameInstructionDAO mGameInstructionDAO;

    private QMButtonListener mButtonListener;

    private ViewGroup mBackgroundLayout;
    private ViewGroup mInstructionsListLayout;
    private Button mLeaderboardButton;

    private ObservableSubject mObserverable;

    /**
     * This is the key under which the handler is registered with the activity. onCreate replaces
     * an empty value with "else".
     */
    private String tag;

    public static GameInstructionsFragment newInstance() {
        GameInstructionsFragment f = new GameInstructionsFragment();
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts throw ClassCastException if the host activity does not implement the
        // interface.
        mObserverable = (ObservableSubject) activity;
        mButtonListener = (QMButtonListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(TextUtils.isEmpty(tag)) {
            tag = "else";
        }
        // The gamification component must be in the event's component map. If it is missing,
        // gameComp is null and the next line throws.
        QPGamificationComponent gameComp = (QPGamificationComponent) qpQuickEvent.getQPComponentsByName().get(
                QPGamificationComponent.getComponentName());
        mGameDateDAO = gameComp.getGameDateDAO();
        mGameInstructionDAO = gameComp.getGameInstructionDAO();
        mObserverable.registerObserver(tag ,getFragmentObserverHandler());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        // The order matters: setupFragment must find the layouts and the button before
        // bindContents adds rows and sets the label.
        setupFragment(mView);
        styleViews();
        bindContents();
        return mView;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.game_info_details;
    }

    @Override
    protected void setupFragment(View view) {
        super.setupFragment(view);
        mBackgroundLayout = (ViewGroup) view.findViewById(R.id.background);
        mInstructionsListLayout = (ViewGroup) view.findViewById(R.id.gameInstructionsListLayout);
        mLeaderboardButton = (Button) view.findViewById(R.id.gameLeaderboardButton);
    }

    @Override
    protected void bindContents() {
         super.bindContents();

        mCursor = mGameInstructionDAO.getGameInstructions();
        // The cursor is walked by hand, so every path through the loop body, including the skip
        // branch, must call moveToNext, or the loop never advances.
        mCursor.moveToFirst();
        while (!mCursor.isAfterLast()) {
            QPGameInstruction instruction = mGameInstructionDAO.init(mCursor);
            String key = instruction.getGameInstructionKey();
            // Only keys present in the key-to-component map are checked against a component. An
            // instruction whose key is not in the map is always shown.
            if (GamificationNetworkHelper.GAME_ACTIVITY_COMPONENT_NAME_MAP.containsKey(key)) {
                String componentName = GamificationNetworkHelper.GAME_ACTIVITY_COMPONENT_NAME_MAP.get(key);
                QPComponent comp = (QPComponent) getQPQuickEvent().getQPComponentsByName().get(componentName);
                // A mapped row is skipped when its component is absent, or when it is a default
                // component that is not visible. A visible default component, or any non-default
                // one, keeps the row.
                if(comp == null || (comp.isDefault() && !comp.isVisible())) {
                    mCursor.moveToNext();
                    continue;
                }
            }
            // This is set inside the loop, so the background keeps its layout color when no
            // instruction is shown.
            mBackgroundLayout.setBackgroundColor(styleSheet.getBackgroundColor());
            View rowView = View.inflate(mContext, R.layout.list_generic_row, null);
            TextView titleText = (TextView) rowView.findViewById(R.id.rowTextTop);
            TextView descText = (TextView) rowView.findViewById(R.id.rowTextBottom);
            ImageView iconImage = (ImageView) rowView.findViewById(R.id.rowImageLeft);

            String iconResource = instruction.getIcon();
            // The icon name is resolved as a drawable in the app's package. getIdentifier returns
            // 0 when no drawable has that name, and the image view is then hidden.
            int drawableImage = mContext.getResources().getIdentifier(iconResource, "drawable",
                    mContext.getPackageName());
            if (drawableImage != 0) {
                TextUtility.setViewVisibility(iconImage, View.VISIBLE);
                iconImage.setImageResource(drawableImage);
                BitmapDrawableUtility.styleImageView(iconImage, styleSheet.getPrimaryColor());
            } else {
                TextUtility.setViewVisibility(iconImage, View.GONE);
            }
            String title = instruction.getTitle();
            String desc = instruction.getContent();

            // Rows whose content contains the start-time placeholder are styled bold in the
            // primary color, and all others normal in the secondary color. The title is one point
            // above the default size and the description one point below, so a default of 14 gives
            // 15 and 13.
            if (!desc.contains("#gameStartDateTime#")) {
                TextUtility.setTextStyle(titleText, styleSheet.getDefaultTextSize() + 1, styleSheet.getSecondaryColor(),
                        Typeface.NORMAL);
                TextUtility.setTextStyle(descText, styleSheet.getDefaultTextSize() - 1, styleSheet.getSecondaryColor(),
                        Typeface.NORMAL);
            } else {
                TextUtility.setTextStyle(titleText, styleSheet.getDefaultTextSize() + 1, styleSheet.getPrimaryColor(),
                        Typeface.BOLD);
                TextUtility.setTextStyle(descText, styleSheet.getDefaultTextSize() - 1, styleSheet.getPrimaryColor(),
                        Typeface.BOLD);
            }

            // The game date is queried again for every shown instruction row and invalidated after
            // use.
            QPGameDate date = mGameDateDAO.init(mGameDateDAO.getGameDates());
            if (date.exists()) {
                // Stored times in 24-hour yyyy-MM-dd HH:mm:ss form are reformatted with a short
                // weekday, month, day and 12-hour time, so 14:30 becomes 2:30 PM.
                String gameStartTime = DateTimeExtensions.convertDateStringFormat(date.getGameStartTime(),
                        "yyyy-MM-dd HH:mm:ss", "EEE, MMM d, h:mm a");
                String gameEndTime = DateTimeExtensions.convertDateStringFormat(date.getGameEndTime(),
                        "yyyy-MM-dd HH:mm:ss", "EEE, MMM d, h:mm a");
                // replaceAll treats the placeholder as a regular expression, in which these
                // characters match literally. When no game date exists, the placeholders stay in
                // the text.
                title = title.replaceAll("#gameStartDateTime#", gameStartTime );
                title = title.replaceAll("#gameEndDateTime#", gameEndTime);
                desc = desc.replaceAll("#gameStartDateTime#", gameStartTime );
                desc = desc.replaceAll("#gameEndDateTime#", gameEndTime);
            }
            date.invalidate();

            TextUtility.setText(titleText, title);

            TextUtility.setText(descText, desc);
            // Each instruction row is followed by a divider, so the last row gets one as well.
            mInstructionsListLayout.addView(rowView);

            View lineView = View.inflate(mContext, R.layout.line_divider, null);
            mInstructionsListLayout.addView(lineView);

            mCursor.moveToNext();
        }
        mLeaderboardButton.setText(L.getString(L.LABEL_GAME_VIEW_LEADERBOARD,
                getString(R.string.LABEL_GAME_VIEW_LEADERBOARD)));
        mLeaderboardButton.setTextSize(styleSheet.getDefaultTextSize() + 1);
        mLeaderboardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clicks are forwarded to the host activity's button listener.
                mButtonListener.onButtonPressed();
            }
        });

    }

    @Override
    protected void styleViews() {

    }

    private Handler getFragmentObserverHandler() {
        // Every message is passed straight to Handler's default handling.
        Handler fragmentObserverHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                super.handleMessage(msg);
            }
        };
        return fragmentObserverHandler;
    }

}
