package com.obmenia.sdk.model;

import java.util.List;

/**
 * Answer to "gamecode": the player's gifts.
 */
public class GiftFragmentJBean extends BaseData {
    private List<GiftDatas> data;

    public List<GiftDatas> getData() {
        return data;
    }
}
