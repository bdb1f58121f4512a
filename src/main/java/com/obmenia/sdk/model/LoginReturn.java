/*
 * Model for a login answer: BaseData's ret and msg, the session id at top level, and the account
 * under info, which nests one further object holding a single int.
 */
package com.obmenia.sdk.model;

/**
 * Answer to a login: the session id and the account.
 */
public class LoginReturn extends BaseData {
    private String sessionId;
    private InfoBean info;

    public String getSessionId() {
        return sessionId;
    }

    public InfoBean getInfo() {
        return info;
    }

    /**
     * ThirdLogin inherits this class unchanged, so a change to this shape alters both answers.
     */
    public static class InfoBean {
        private String uid;
        private String uname;
        private String fcm;
        private int bindPhone;
        private Ys_wz_0001Bean ys_wz_0001;

        public String getUid() {
            return uid;
        }

        public String getUname() {
            return uname;
        }

        public String getFcm() {
            return fcm;
        }

        public int getBindPhone() {
            return bindPhone;
        }

        public Ys_wz_0001Bean getYs_wz_0001() {
            return ys_wz_0001;
        }
    }

    public static class Ys_wz_0001Bean {
        private int login;

        public int getLogin() {
            return login;
        }
    }
}
