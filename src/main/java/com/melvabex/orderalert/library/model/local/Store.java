package com.melvabex.orderalert.library.model.local;

import com.melvabex.orderalert.library.model.ShopInfo;
import com.melvabex.orderalert.library.model.Token;

/**
 * A signed-in store as kept on the device: its tokens, shop info and whether it is active.
 */
public class Store {
    private Token mSecretToken;
    private Token mAccessToken;
    private ShopInfo mShopInfo;
    private int mActive;

    public Store(Token secretToken, Token accessToken, ShopInfo shopInfo, int active) {
        mSecretToken = secretToken;
        mAccessToken = accessToken;
        mShopInfo = shopInfo;
        mActive = active;
    }

    public Token getSecretToken() {
        return mSecretToken;
    }

    public Token getAccessToken() {
        return mAccessToken;
    }

    public ShopInfo getShopInfo() {
        return mShopInfo;
    }

    public boolean isActive() {
        return mActive == 1;
    }
}
