// Stand-in for the dialog library's configuration: the icon that each preference's dialog shows.
package dialogconfig;

import java.util.HashMap;
import java.util.Map;

public class DialogConfig {
    private final Map<Object, Integer> icons;

    private DialogConfig(Map<Object, Integer> icons) {
        this.icons = icons;
    }

    /**
     * The icon for a preference key, or 0 when none is set.
     */
    public int getIcon(String key) {
        Integer icon = icons.get(key);
        return icon == null ? 0 : icon;
    }

    public static class Builder {
        private final Map<Object, Integer> icons = new HashMap<>();

        @SuppressWarnings("unchecked")
        public Builder setIcons(Map icons) {
            this.icons.putAll(icons);
            return this;
        }

        public DialogConfig build() {
            return new DialogConfig(icons);
        }
    }
}
