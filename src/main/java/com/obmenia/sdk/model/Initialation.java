/*
 * Model parsed from the update answer; its info part nests the agreement link, the heartbeat
 * settings and per-kind domain lists. Both nested classes implement Serializable because the info
 * object is written out whole, so every field they hold must stay serializable.
 */
package com.obmenia.sdk.model;

import java.io.Serializable;
import java.util.List;

/**
 * Answer to "update": the domain settings. InfoBean is written to domain.ini as an object.
 */
public class Initialation extends BaseData {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean implements Serializable {
        /**
         * A fixed serial version lets an object written earlier still read back after compatible
         * changes to the class.
         */
        private static final long serialVersionUID = 1L;
        private String agreement_url;
        private int heart_time;
        private int use_heart;
        /**
         * Also Serializable, because it is stored inside InfoBean.
         */
        private WholeDomainListBean whole_domain_list;

        public String getAgreement_url() {
            return agreement_url;
        }

        public int getHeart_time() {
            return heart_time;
        }

        public int getUse_heart() {
            return use_heart;
        }

        public WholeDomainListBean getWhole_domain_list() {
            return whole_domain_list;
        }
    }

    public static class WholeDomainListBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private List<String> face;
        private List<String> adnotify;
        private List<String> bloc;
        private List<String> image;
        private List<String> poster;

        public List<String> getFace() {
            return face;
        }

        public List<String> getAdnotify() {
            return adnotify;
        }

        public List<String> getBloc() {
            return bloc;
        }

        public List<String> getImage() {
            return image;
        }

        public List<String> getPoster() {
            return poster;
        }
    }
}
