/*
 * Holds one report event as plain fields read and written through getters and setters, with no
 * checks or logic of its own. The accessors keep the underscore form of the fields, so each
 * accessor name matches its field name exactly.
 */
package com.obmenia.reporter.pojo;

/**
 * One event row of the report table.
 */
public class Report {
    private String id;
    private String user_id;
    private String click_id;
    private String click_time;
    /**
     * A primitive boolean, so a new row reads false until setIs_right_now is called.
     */
    private boolean is_right_now;
    private String additional_parameters;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getClick_id() {
        return click_id;
    }

    public void setClick_id(String click_id) {
        this.click_id = click_id;
    }

    public String getClick_time() {
        return click_time;
    }

    public void setClick_time(String click_time) {
        this.click_time = click_time;
    }

    public boolean getIs_right_now() {
        return is_right_now;
    }

    public void setIs_right_now(boolean is_right_now) {
        this.is_right_now = is_right_now;
    }

    public String getAdditional_parameters() {
        return additional_parameters;
    }

    public void setAdditional_parameters(String additional_parameters) {
        this.additional_parameters = additional_parameters;
    }
}
