// Stand-in for the game's Button, holding only what this mod calls (and what a click on it needs).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/** A push button with a label, at a place on its screen. */
public class Button implements GuiEventListener {
    private final OnPress onPress;
    private Component message;
    private @Nullable Tooltip tooltip;
    private final int x;
    private final int y;
    private final int width;
    private int height = 20;

    private Button(Component message, OnPress onPress, int x, int y, int width) {
        this.message = message;
        this.onPress = onPress;
        this.x = x;
        this.y = y;
        this.width = width;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public void setTooltip(@Nullable Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    /** A click on the button. */
    public void onPress() {
        onPress.onPress(this);
    }

    /** A left click inside the button presses it. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() != 0 || event.x() < x || event.x() >= x + width || event.y() < y || event.y() >= y + height) return false;
        onPress();
        return true;
    }

    /** Draws the label centred on the button. */
    public void extractRenderState(GuiGraphicsExtractor graphics, Font font) {
        graphics.centeredText(font, message, x + width / 2, y + 4, 0xFFFFFFFF);
    }

    /** What a press does. */
    public interface OnPress {
        void onPress(Button button);
    }

    /** Collects a button's place. */
    public static final class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;
        private @Nullable Tooltip tooltip;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder tooltip(@Nullable Tooltip tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public Button build() {
            Button button = new Button(message, onPress, x, y, width);
            button.height = height;
            button.setTooltip(tooltip);
            return button;
        }
    }
}
