/*
 * Mutable holder for one football match record: issue, league, home and guest sides, time, status,
 * full and half-time scores, and a validity flag, each filled through a setter.
 */
package oms.mmc.app.almanac.ui.date.calendar.bean;

public class FootballData {
    /**
     * Every field starts null, or false for valid, until its setter runs, so any getter may return
     * null.
     */
    private String issue;
    private String league;
    private String home;
    private String time; // 时间
    private String guest;
    private String status;
    private String score;
    private String halfScore;
    private boolean valid;
    private String halfTime;

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public void setValid(boolean isValid) {
        valid = isValid;
    }

    public String getHome() {
        return home;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getGuest() {
        return guest;
    }

    public void setGuest(String guest) {
        this.guest = guest;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getLeague() {
        return league;
    }

    public void setLeague(String league) {
        this.league = league;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getHalfScore() {
        return halfScore;
    }

    public void setHalfTime(String halfTime) {
        this.halfTime = halfTime;
    }

    public void setHalfScore(String halfScore) {
        this.halfScore = halfScore;
    }

    /**
     * The text covers only issue, league, home and guest; time, status, scores and the flag are
     * left out.
     */
    @Override
    public String toString() {
        // Fields are joined with no null check, so unset ones appear as the word null.
        return "[football data:]" + " issue:" + issue + "  league:" + league + " home:" + home + " guest:" + guest;
    }
}
