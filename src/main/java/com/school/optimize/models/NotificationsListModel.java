package com.school.optimize.models;

/**
 * One stored push message of the notifications list (kept as Gson JSON in the session):
 * title, message, link, email and the time it arrived in milliseconds.
 */
public class NotificationsListModel {
    private String title;
    private String message;
    private String link;
    private String email;
    private long dateTime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }
}
