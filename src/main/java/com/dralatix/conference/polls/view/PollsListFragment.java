package com.dralatix.conference.polls.view;

import com.dralatix.conference.surveys.view.SurveysListFragment;

/**
 * The list of the polls (QPPollsComponent), each with the state of the user's answers, read again as the surveys'
 * list is.
 */
public class PollsListFragment extends SurveysListFragment {
}
