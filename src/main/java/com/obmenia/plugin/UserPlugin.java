/*
 * Singleton wrapper that routes account actions to a UserInterface loaded through PluginFactory.
 * These actions are login, account switch, account center, logout, extra data, exit, gift codes
 * and game center. The interface is loaded once, either by init or lazily by login(Activity), and
 * never replaced afterwards. Before that load succeeds, isSupport returns false and every other
 * call silently does nothing.
 */
package com.obmenia.plugin;

import android.app.Activity;

import com.obmenia.PluginFactory;
import com.obmenia.UserExtraData;
import com.obmenia.UserInterface;
import com.obmenia.sdk.log.Log;

public class UserPlugin {

    private static UserPlugin instance;


    public static UserPlugin getInstance(){
        if (instance == null){
            instance = new UserPlugin();
        }
        return instance;
    }

    private UserInterface userInterface;

    private UserPlugin(){}

    public void init(Activity activity){
        if (userInterface == null) {
            // A null result is not stored, so userInterface stays null and a later init or
            // login(Activity) tries the load again.
            UserInterface tmpUser = (UserInterface) PluginFactory.getInstance().initPlugin(1, activity);
            if(tmpUser != null) {
                userInterface = tmpUser;
            }
            // Logged even when the factory returned nothing, so this line alone does not show that
            // loading succeeded.
            Log.i("initPlugin user loaded");
        }
    }

    public boolean isSupport(String method){
        if(userInterface == null){
            return false;
        }
        return userInterface.isSupportMethod(method);
    }

    /**
     * Loads the plugin on demand with this activity before logging in. Without a user plugin it
     * does nothing.
     */
    public void login(Activity activity){
        if (userInterface == null){
            init(activity);
        }
        Log.i("t login now");
        if(userInterface != null){
            userInterface.login();
        }
    }
    /**
     * Unlike login(Activity), this overload never loads the plugin; without an earlier init the
     * extra info is dropped.
     */
    public void login(String extraInfo){
        if(userInterface != null){
            userInterface.loginCustom(extraInfo);
        }
    }

    public void switchLogin(){
        if(userInterface != null){
            userInterface.switchLogin();
        }
    }

    public void showAccountCenter(){
        if(userInterface != null){
            userInterface.showAccountCenter();
        }
    }

    public void logout(){
        if(userInterface != null){
            userInterface.logout();
        }
    }

    public void submitExtraData(UserExtraData extraData){
        if(userInterface != null){
            userInterface.submitExtraData(extraData);
        }
    }

    public void exit(){
        if(userInterface != null){
            userInterface.exit();
        }
    }

    public void postGiftCode(String giftCode){
        if(userInterface != null){
            userInterface.postGiftCode(giftCode);
        }
    }

    public void startGameCenter(String code){
        if(userInterface != null){
            userInterface.startGameCenter(code);
        }
    }
}
