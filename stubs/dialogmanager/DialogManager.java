// Stand-in for the dialog library's manager: holds the app-wide dialog configuration.
package dialogmanager;

import dialogconfig.DialogConfig;

public class DialogManager {
    private static final DialogManager INSTANCE = new DialogManager();

    private DialogConfig config = new DialogConfig.Builder().build();

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    public DialogConfig getConfig() {
        return config;
    }

    public void setConfig(DialogConfig config) {
        this.config = config;
    }
}
