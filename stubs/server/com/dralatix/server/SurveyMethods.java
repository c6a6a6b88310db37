// Part of the conference-server stand-in: the answers to surveys and polls (submitSurvey, submitPoll), kept in the
// table SurveyResponses, and the attendees like-minded to the user (getMyLikeMinded), matched from those answers.
package com.dralatix.server;

import android.content.ContentValues;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class SurveyMethods {

    private static final String RESPONSES = "SurveyResponses";

    private SurveyMethods() {
    }

    static void register(ConferenceServer server) {
        // [token, surveySessionId, [[questionId, answer...], ...]]
        server.register("submitSurvey", (s, params) -> submit(s, loggedIn(s, params.optString(0)), params.optString(1), params.optJSONArray(2), false));
        // [token, surveySessionId, [[questionId, answer...]]]
        server.register("submitPoll", (s, params) -> submit(s, loggedIn(s, params.optString(0)), params.optString(1), params.optJSONArray(2), true));
        // [token]
        server.register("getMyLikeMinded", (s, params) -> new JSONObject().put("MyLikeMindedAttendees", likeMinded(s, loggedIn(s, params.optString(0)))));
    }

    /** The attendee a token stands for; refused when the token is not one the log on handed out. */
    static String loggedIn(ConferenceServer server, String token) {
        String attendeeId = LogonMethods.attendeeFor(server, token);
        if (attendeeId == null) {
            throw new IllegalArgumentException("Not logged in");
        }
        return attendeeId;
    }

    /**
     * Keeps the attendee's answers to the questions of a survey session (replacing earlier answers to the same
     * questions). Refused: an unknown session, a survey sent as a poll or the other way round, a question not in the
     * survey or without an answer, a choice not offered for the question, and a survey with a question unanswered.
     */
    private static Object submit(ConferenceServer server, String attendeeId, String surveySessionId, JSONArray responses, boolean poll) throws Exception {
        JSONObject session = server.row("SurveySessions", "surveySessionId", surveySessionId);
        JSONObject survey = session == null ? null : server.row("Surveys", "surveyId", session.optString("surveyId"));
        if (survey == null) {
            throw new IllegalArgumentException("Unknown survey session " + surveySessionId);
        }
        if ((survey.optInt("isPoll") == 1) != poll) {
            throw new IllegalArgumentException(surveySessionId + (poll ? " is not a poll" : " is a poll"));
        }
        Set<String> questions = new HashSet<>();
        for (JSONObject link : server.rows("SELECT surveyQuestionId FROM SurveyQuestionsSurveys WHERE surveyId = ? AND qmActive = 1", survey.getString("surveyId"))) {
            questions.add(link.getString("surveyQuestionId"));
        }
        Map<String, List<String>> answers = new HashMap<>();
        for (int i = 0; responses != null && i < responses.length(); i++) {
            JSONArray response = responses.getJSONArray(i);
            String questionId = response.optString(0);
            if (!questions.contains(questionId)) {
                throw new IllegalArgumentException("Question " + questionId + " is not in " + surveySessionId);
            }
            JSONObject question = server.row("SurveyQuestions", "surveyQuestionId", questionId);
            boolean choice = question != null && ("RADIO_BUTTONS".equals(question.optString("type")) || "CHECK_BOXES".equals(question.optString("type")));
            List<String> chosen = new ArrayList<>();
            for (int j = 1; j < response.length(); j++) {
                String answer = response.getString(j);
                if (choice && server.rows("SELECT surveyAnswerId FROM SurveyAnswers WHERE surveyAnswerId = ? AND surveyQuestionId = ?", answer, questionId).isEmpty()) {
                    throw new IllegalArgumentException("Answer " + answer + " is not offered for question " + questionId);
                }
                if (!answer.trim().isEmpty()) {
                    chosen.add(answer);
                }
            }
            if (chosen.isEmpty()) {
                throw new IllegalArgumentException("Question " + questionId + " has no answer");
            }
            answers.put(questionId, chosen);
        }
        if (answers.isEmpty() || (!poll && !answers.keySet().containsAll(questions))) {
            throw new IllegalArgumentException("Every question of " + surveySessionId + " needs an answer");
        }
        synchronized (server) {
            for (Map.Entry<String, List<String>> answer : answers.entrySet()) {
                server.getData().delete(RESPONSES, "attendeeId = ? AND surveySessionId = ? AND surveyQuestionId = ?",
                        new String[]{attendeeId, surveySessionId, answer.getKey()});
                for (String response : answer.getValue()) {
                    ContentValues row = new ContentValues();
                    row.put("attendeeId", attendeeId);
                    row.put("surveySessionId", surveySessionId);
                    row.put("surveyQuestionId", answer.getKey());
                    row.put("response", response);
                    server.getData().insert(RESPONSES, null, row);
                }
            }
        }
        return true;
    }

    /**
     * The other attendees who answered the like-minded survey (LikeMindedLiterals "likeMindedSurveySession"), scored
     * by the answers they share with the attendee (100 = all of the larger set of answers alike): those sharing none
     * come back inactive, so a list kept from before drops them. Empty until the attendee has answered.
     */
    private static JSONArray likeMinded(ConferenceServer server, String attendeeId) throws Exception {
        JSONArray rows = new JSONArray();
        List<JSONObject> literal = server.rows("SELECT value FROM LikeMindedLiterals WHERE key = 'likeMindedSurveySession'");
        if (literal.isEmpty()) {
            return rows;
        }
        String surveySessionId = literal.get(0).getString("value");
        Map<String, Set<String>> answers = new HashMap<>();
        for (JSONObject response : server.rows("SELECT attendeeId, surveyQuestionId, response FROM " + RESPONSES + " WHERE surveySessionId = ? ORDER BY attendeeId", surveySessionId)) {
            String who = response.getString("attendeeId");
            if (!answers.containsKey(who)) {
                answers.put(who, new HashSet<String>());
            }
            answers.get(who).add(response.getString("surveyQuestionId") + ":" + response.getString("response").trim().toLowerCase());
        }
        Set<String> mine = answers.remove(attendeeId);
        if (mine == null) {
            return rows;
        }
        for (Map.Entry<String, Set<String>> other : answers.entrySet()) {
            Set<String> shared = new HashSet<>(other.getValue());
            shared.retainAll(mine);
            int score = Math.round(100f * shared.size() / Math.max(mine.size(), other.getValue().size()));
            rows.put(new JSONObject()
                    .put("myLikeMindedAttendeeId", attendeeId + "-" + other.getKey())
                    .put("attendeeId", attendeeId)
                    .put("attendeeObjectId", other.getKey())
                    .put("score", score)
                    .put("rank", score >= 67 ? "high" : score >= 34 ? "medium" : "low")
                    .put("qmActive", score > 0 ? 1 : 0));
        }
        return rows;
    }
}
