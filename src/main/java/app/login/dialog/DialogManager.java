/*
 * Keeps one lazily created registry: a list of LoginDialogBase objects that addDialog appends to
 * and removeDialog takes out again. The list allows duplicates, and removeDialog drops only the
 * first equal entry.
 */
package app.login.dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the login dialogs that exist and are not dismissed.
 */
public class DialogManager {
    private static DialogManager instance;
    private final List<LoginDialogBase> dialogs = new ArrayList<>();

    public static DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    public void addDialog(LoginDialogBase dialog) {
        dialogs.add(dialog);
    }

    public void removeDialog(LoginDialogBase dialog) {
        dialogs.remove(dialog);
    }
}
