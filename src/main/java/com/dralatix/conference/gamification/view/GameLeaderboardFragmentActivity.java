/*
 * Runs the game leaderboard screen. A full leaderboard fragment fills one container, and search
 * and instructions fragments are added to or removed from that container from the action bar. Data
 * requests that arrive through the leaderboard listener go to the gamification component, and
 * results reach registered observers with message code 3 for a list and 4 for an error or no
 * connection. All fragment changes share the fTransaction field: a caller begins a transaction,
 * calls the add/remove helpers that record into it, then commits. setupActivity runs before
 * bindContents because bindContents may replace the fragments it creates.
 */
package com.dralatix.conference.gamification.view;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dralatix.common.QMButtonListener;
import com.dralatix.common.QMLeaderboardListener;
import com.dralatix.conference.core.user.QPUserManagerCore;
import com.dralatix.conference.gamification.QPGamificationComponent;
import com.dralatix.conference.gamification.model.QPLeaderboardAttendee;
import com.dralatix.core.pattern.observer.ObservableSubject;
import com.dralatix.core.pattern.observer.ObserverableSubjectImpl;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QMGamificationCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;

import java.util.ArrayList;
import java.util.List;

public class GameLeaderboardFragmentActivity extends QMActionBarFragmentActivity implements ObservableSubject, QMButtonListener, QMLeaderboardListener {


    private Fragment mSearchLeaderboardFragment;
    private Fragment mInstructionsFragment;

    private FragmentManager fManager;
    /**
     * The helpers below add their operations to whatever transaction was last begun here, so each
     * caller must begin a transaction before calling them and commit it afterwards.
     */
    private FragmentTransaction fTransaction;

    protected ObserverableSubjectImpl mObservable;
	private QPGamificationComponent mGamificationComponent; 
    private QPUserManagerCore mUserManager;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_details);
		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		// The component is looked up by its registered name in the event's component map and cast
		// to the gamification type.
		mGamificationComponent = (QPGamificationComponent)(this.qpQuickEvent.getQPComponentsByName().get(QPGamificationComponent.getComponentName()));
		mObservable = new ObserverableSubjectImpl();
        mSearchLeaderboardFragment = SearchLeaderboardFragment.newInstance();
        mInstructionsFragment = GameInstructionsFragment.newInstance();

	}

	@Override
	public void refresh() {

	}

	@Override
	protected void styleViews() {

	}

	@Override
	protected void bindContents() {
        mUserManager = QPUserManagerCore.sharedUserManager();

        fManager = getSupportFragmentManager();
        // After the activity is recreated, the fragment manager restores the fragments that were
        // attached. Reusing those instances makes later remove() calls target the attached
        // fragment and not the unattached one built in setupActivity.
        Fragment restoredSearchFragment = fManager.findFragmentByTag("SearchLeaderboardFragment");
        if (restoredSearchFragment != null) {
            mSearchLeaderboardFragment = restoredSearchFragment;
        }
        Fragment restoredInstructionsFragment = fManager.findFragmentByTag("GameInstructionsFragment");
        if (restoredInstructionsFragment != null) {
            mInstructionsFragment = restoredInstructionsFragment;
        }

        // The full leaderboard is added only when none is attached yet, so a recreated activity
        // does not stack a second copy over the restored one.
        if (fManager.findFragmentByTag("GameLeaderboardFragment") == null) {
            fTransaction = fManager.beginTransaction();

            GameLeaderboardFragment fullLeaderboardFragment = GameLeaderboardFragment.newInstance();

            fTransaction.add(R.id.gameInfoFragment, fullLeaderboardFragment, "GameLeaderboardFragment");
            fTransaction.commit();
        }

        // Instructions show automatically only until the user flag is set, and the flag is set
        // right after the commit, so this happens once per user.
        if(!mUserManager.getUserHasSeenInstructions()) {
            fTransaction = fManager.beginTransaction();
            addInstructions();
            fTransaction.commit();
            mUserManager.setUserHasSeenInstructions(true);
        }
    }

	
	// Observable methods
	@Override
	public void registerObserver(Object tag, Handler handler){
		mObservable.registerObserver(tag, handler);
	}
 
	@Override
	public void unRegisterObserver(Object tag){
		mObservable.unRegisterObserver(tag);
	}
	
	@Override
	public void notifyObservers(){
		mObservable.notifyObservers();
	}
	
	/**
	 * Reorders the arguments to match the (what, data, args) order of the observable helper.
	 */
	public void notifyObservers(Object data, Bundle args, int what){
		mObservable.notifyObservers(what, data, args);
	}


    @Override
    public void onButtonPressed() {
        // The instructions fragment's button closes it, and the title goes back to the
        // leaderboard.
        fTransaction = fManager.beginTransaction();

        removeInstructions();
        fTransaction.commit();
    }

    @Override
    public void onRetrieveData() {
        getLeaderboardData();
    }

    @Override
    public void onRetrieveData(String searchQuery) {
        searchLeaderboardData(searchQuery);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.list_standard_menu, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem mi = menu.add(0, R.id.game_instructions, 0, L.getString(L.LABEL_GAME_RULES_TITLE, getString(R.string.LABEL_GAME_RULES_TITLE)))
                .setIcon(R.drawable.icon_main_intro);

        MenuItemCompat.setShowAsAction(mi, MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        Fragment instructionsFragment = fManager.findFragmentByTag("GameInstructionsFragment");
        Fragment searchLeaderboardFragment = fManager.findFragmentByTag("SearchLeaderboardFragment");
        // The branches below treat index 0 as the leaderboard and index 1 as the fragment added
        // second. With [leaderboard, search, instructions], search sits at index 1 under
        // instructions.
        List<Fragment> fragmentList = fManager.getFragments();

        switch (item.getItemId()) {
            case R.id.search:
                fTransaction = fManager.beginTransaction();
                if (searchLeaderboardFragment == null) {
                    addLeaderboardSearch();
                } else {
                    // With three fragments where search is second, pressing search removes the
                    // instructions on top and reveals search. Otherwise the search fragment itself
                    // is removed.
                    if (ifThirdFragmentExists(fragmentList) && fragmentList.get(1).equals(searchLeaderboardFragment)) {
                        removeInstructions();
                    } else {
                        removeLeaderboardSearch();
                    }
                }
                fTransaction.commit();
                handled = true;
                break;
            case R.id.game_instructions:
                fTransaction = fManager.beginTransaction();
                if (instructionsFragment == null) {
                    addInstructions();
                } else {
                    // Mirrors the search case: if instructions sit second with search above them,
                    // pressing the rules icon removes search and uncovers the instructions.
                    if (ifThirdFragmentExists(fragmentList) && fragmentList.get(1).equals(instructionsFragment)) {
                        removeLeaderboardSearch();
                    } else {
                        removeInstructions();
                    }

                }
                fTransaction.commit();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * True only when the list has more than two entries and slots 1 and 2 are both non-null, so a
     * null slot counts as no fragment.
     */
    private boolean ifThirdFragmentExists(List<Fragment> fragmentList) {
        return (fragmentList.size() > 2 && fragmentList.get(1) != null && fragmentList.get(2) != null);
    }

    private void addLeaderboardSearch() {
        fTransaction.add(R.id.gameInfoFragment, mSearchLeaderboardFragment, "SearchLeaderboardFragment");

        this.setActivityTitle(L.getString(L.LABEL_LEADERBOARD, getString(R.string.LABEL_LEADERBOARD)));
    }

    private void removeLeaderboardSearch() {
        fTransaction.remove(mSearchLeaderboardFragment);
        // findFragmentByTag still sees the state before this transaction commits, so the title
        // follows whether instructions are attached and will stay once search is gone.
        if (fManager.findFragmentByTag("GameInstructionsFragment") != null) {
            this.setActivityTitle(L.getString(L.LABEL_INSTRUCTIONS, getString(R.string.LABEL_INSTRUCTIONS)));
        } else {
            this.setActivityTitle(L.getString(L.LABEL_LEADERBOARD, getString(R.string.LABEL_LEADERBOARD)));
        }
    }

    private void addInstructions() {
        // The custom animation applies to operations added after it in this transaction: the
        // fragment slides in from the bottom, with no exit animation.
        fTransaction.setCustomAnimations(R.anim.slide_in_from_bottom, 0);
        fTransaction.add(R.id.gameInfoFragment, mInstructionsFragment, "GameInstructionsFragment");

        this.setActivityTitle(L.getString(L.LABEL_INSTRUCTIONS, getString(R.string.LABEL_INSTRUCTIONS)));
    }

    private void removeInstructions() {
        // Only an exit animation is set, so the instructions slide out to the bottom as they are
        // removed.
        fTransaction.setCustomAnimations(0, R.anim.slide_out_to_bottom);
        fTransaction.remove(mInstructionsFragment);

        this.setActivityTitle(L.getString(L.LABEL_LEADERBOARD, getString(R.string.LABEL_LEADERBOARD)));
    }

    //get leaderboard data on activity
    private void getLeaderboardData() {

        // When offline, a toast is shown and code 4 is sent with no data, so observers still get
        // an answer.
        if (ActivityUtility.isOnlineForAction(this)) {
            QL.with(this).d("Calling getLeaderboardData()");
            mGamificationComponent.getGameLeaderboard(getLeaderboardDataCallback());

        } else {
            ActivityUtility.showMissingInternetToast(this);
            notifyObservers(null, null, 4);
            QL.with(this).e("No internet connection detected for getLeaderboardData().");
        }
    }

    private void searchLeaderboardData(String searchCriteria) {
        if (ActivityUtility.isOnlineForAction(this)) {
            // This uses the same callback as the full leaderboard, so observers get search results
            // under the same code 3.
            mGamificationComponent.searchGameLeaderboard(getLeaderboardDataCallback(), searchCriteria);

        } else {
            ActivityUtility.showMissingInternetToast(this);
            notifyObservers(null, null, 4);
            QL.with(this).e("No internet connection detected for searchLeaderboardData(String).");
        }

    }

    /**
     * A new callback is built for each request. When the component replies, it hides the progress
     * bar, then sends the attendee list with code 3 on success, or code 4 with the reply's args on
     * an exception.
     */
    protected QMGamificationCallback<ArrayList<QPLeaderboardAttendee>> getLeaderboardDataCallback() {

        QMGamificationCallback<ArrayList<QPLeaderboardAttendee>> done = new QMGamificationCallback<ArrayList<QPLeaderboardAttendee>>() {
            @Override
            public void done(ArrayList<QPLeaderboardAttendee> leaderboardAttendeeList, Bundle args, Exception e) {
                setLoadingProgressBarVisible(false);

                if (e == null) {
                    notifyObservers((Object) leaderboardAttendeeList, args, 3);
                    // Here `this` refers to the anonymous callback, not the activity, so the log
                    // is tagged with the callback object.
                    QL.with(this).d("Success callback for getLeaderboardData().");
                } else {
                    ActivityUtility.showSmartToastMessage(GameLeaderboardFragmentActivity.this, L.getString(L.ALERT_ERROR_MESSAGE, getString(R.string.ALERT_ERROR_MESSAGE)));
                    notifyObservers(null, args, 4);
                    QL.with(this).e("Failed callback for getLeaderboardData().");
                }

            }


        };

        return done;

    }

    @Override
    public void onSubmitted(String response) {

        // Passes the response as the last argument, with a null callback and an empty string, so
        // no result of the submission comes back to this activity.
        mGamificationComponent.submitGameActivity(null, "", response);

    }

}
