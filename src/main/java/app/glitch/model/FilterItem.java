/*
 * A named strip entry whose selected flag starts false; callers set the flag, and EffectAdapter
 * reads it to colour the entry.
 */
package app.glitch.model;

/**
 * One entry of the effect strip.
 */
public class FilterItem {

    private final String name;
    private boolean selected;

    public FilterItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
