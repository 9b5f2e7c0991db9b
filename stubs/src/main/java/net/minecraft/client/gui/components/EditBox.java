// Stand-in for the game's EditBox, holding only what this mod calls (and what typing into it needs).
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/** A one-line text field; every change of its text is told to its responder. */
public class EditBox implements GuiEventListener {
    /** GLFW key code for Backspace. */
    private static final int BACKSPACE = 259;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private String value = "";
    private int maxLength = 32;
    private @Nullable Component hint;
    private @Nullable Consumer<String> responder;
    private boolean focused;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    /** Sets the text (cut to the most length) as typing does, and tells the responder. */
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    /** A click inside the field takes it (the screen then focuses it). */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return event.x() >= x && event.x() < x + width && event.y() >= y && event.y() < y + height;
    }

    /** Backspace takes the last character off; other keys do nothing to the text. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!focused || event.key() != BACKSPACE || value.isEmpty()) return false;
        setValue(value.substring(0, value.length() - 1));
        return true;
    }

    /** Draws the text, or the hint while the field is empty and not focused. */
    public void extractRenderState(GuiGraphicsExtractor graphics, Font font) {
        if (!value.isEmpty()) graphics.text(font, value, x + 4, y + (height - 8) / 2, 0xFFE0E0E0, true);
        else if (hint != null && !focused) graphics.text(font, hint, x + 4, y + (height - 8) / 2, 0xFF707070, true);
    }
}
