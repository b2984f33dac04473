/*
 * Supplies the mod list's config screen, an in-place editor of ModConfig.config. The factory only
 * names ConfigScreen, which FML builds with the parent screen. The screen lists the categories
 * that have values, shows one page of rows for the selected category, and edits the live Property
 * objects directly. Nothing reaches disk until close runs, and close saves the file and posts the
 * change event only if some value was set.
 */
package com.example.examplemod.client;

import com.example.examplemod.ModConfig;

import cpw.mods.fml.client.IModGuiFactory;
import cpw.mods.fml.client.event.ConfigChangedEvent;
import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;
import net.minecraftforge.common.config.Property;

import org.lwjgl.input.Mouse;

/**
 * The mod list's Config button (@Mod guiFactory): a screen over ModConfig's file.
 */
@SideOnly(Side.CLIENT)
public class ModGuiFactory implements IModGuiFactory {

    @Override
    public void initialize(Minecraft minecraftInstance) {
    }

    @Override
    public Class<? extends GuiScreen> mainConfigGuiClass() {
        return ConfigScreen.class;
    }

    @Override
    public Set<RuntimeOptionCategoryElement> runtimeGuiCategories() {
        // Returning null from both runtime option hooks means the screen offers no runtime
        // categories.
        return null;
    }

    @Override
    public RuntimeOptionGuiHandler getHandlerFor(RuntimeOptionCategoryElement element) {
        return null;
    }

    /**
     * One category of ModConfig.config at a time: a click switches a boolean or puts any other value in the edit
     * box (Enter applies it, Esc drops it). Done saves the file and posts OnConfigChangedEvent, which
     * ClientConfigReload answers by reading the settings again.
     */
    public static class ConfigScreen extends GuiScreen {
        private static final int ROW = 12;
        /**
         * Rows are 12 pixels tall and start at y 34, below the title and the arrow buttons.
         */
        private static final int TOP = 34;
        private final GuiScreen parent;
        private final List<String> categories = new ArrayList<String>();
        /**
         * These are the config's own Property objects, so set() changes the loaded config in
         * memory at once.
         */
        private final List<Property> rows = new ArrayList<Property>();
        private int category;
        private int scroll;
        /**
         * Non-null while the edit box is active; it is compared by reference to pick the
         * highlighted row.
         */
        private Property editing;
        private GuiTextField field;
        private String status = "";
        private boolean changed;

        public ConfigScreen(GuiScreen parent) {
            this.parent = parent;
            if (ModConfig.config != null) {
                for (String name : ModConfig.config.getCategoryNames()) {
                    // Categories with no values of their own are left out, so a listed category
                    // never shows an empty page.
                    if (!ModConfig.config.getCategory(name).getValues().isEmpty()) categories.add(name);
                }
            }
            loadRows();
        }

        @Override
        public void func_73866_w_() {
            // Runs on open and on every resize; the text field is recreated, so an edit in
            // progress reopens with the stored value and unapplied typing is lost.
            this.field_146292_n.clear();
            this.field_146292_n.add(new GuiButton(0, 8, 6, 20, 20, "<"));
            this.field_146292_n.add(new GuiButton(1, this.field_146294_l - 28, 6, 20, 20, ">"));
            this.field_146292_n.add(new GuiButton(2, this.field_146294_l / 2 - 100, this.field_146295_m - 26, 200, 20, "Done"));
            this.field = new GuiTextField(this.field_146289_q, 10, this.field_146295_m - 50, this.field_146294_l - 20, 16);
            this.field.func_146203_f(512);
            if (editing != null) {
                this.field.func_146180_a(editing.getString());
                this.field.func_146195_b(true);
            }
        }

        @Override
        protected void func_146284_a(GuiButton button) {
            if (button.field_146127_k == 2) {
                close();
            } else if (!categories.isEmpty()) {
                int n = categories.size();
                // Adding n - 1 steps back without going negative: with 3 categories, "<" from 0
                // gives (0 + 2) % 3 = 2.
                category = (category + (button.field_146127_k == 0 ? n - 1 : 1)) % n;
                loadRows();
                // Switching category drops any edit and clears the status line.
                stopEditing("");
            }
        }

        @Override
        public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
            func_146276_q_();
            String title = categories.isEmpty() ? "HexColorText: no config loaded"
                    : "HexColorText config: " + categories.get(category) + " (" + (category + 1) + "/" + categories.size() + ")";
            func_73732_a(this.field_146289_q, title, this.field_146294_l / 2, 12, 0xFFFFFF);
            int visible = visibleRows();
            for (int i = 0; i < visible && scroll + i < rows.size(); i++) {
                Property p = rows.get(scroll + i);
                int y = TOP + i * ROW;
                if (p == editing) func_73734_a(8, y - 1, this.field_146294_l - 8, y + ROW - 1, 0x40FFFFFF);
                func_73731_b(this.field_146289_q, "\u00a77" + p.getName() + ": " + valueText(p), 12, y + 1, 0xFFFFFF);
            }
            if (rows.size() > visible) {
                // With 30 rows, 20 visible and scroll 5, this reads "6-25 of 30".
                func_73731_b(this.field_146289_q, "\u00a78" + (scroll + 1) + "-" + Math.min(rows.size(), scroll + visible) + " of " + rows.size()
                        + " (mouse wheel)", 12, this.field_146295_m - 76, 0xFFFFFF);
            }
            if (editing != null) {
                String comment = editing.comment == null ? "" : editing.comment.replace('\n', ' ');
                func_73731_b(this.field_146289_q, "\u00a77" + this.field_146289_q.func_78269_a(comment, this.field_146294_l - 20), 10, this.field_146295_m - 62, 0xFFFFFF);
                this.field.func_146194_f();
            } else {
                func_73731_b(this.field_146289_q, status.length() > 0 ? status : "\u00a78Click a value to change it.", 10, this.field_146295_m - 46, 0xFFFFFF);
            }
            super.func_73863_a(mouseX, mouseY, partialTicks);
        }

        @Override
        protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
            super.func_73864_a(mouseX, mouseY, mouseButton);
            if (editing != null) this.field.func_146192_a(mouseX, mouseY, mouseButton);
            // The explicit check is needed because integer division rounds toward zero: y 30 would
            // give (30 - 34) / 12 = 0 and hit the first row. y 58 gives row 2.
            int row = mouseY < TOP ? -1 : (mouseY - TOP) / ROW;
            // Only left clicks on a shown row act; the buttons lie above TOP or below the last
            // row, so their clicks never reach a row.
            if (mouseButton != 0 || row < 0 || row >= visibleRows() || scroll + row >= rows.size()) return;
            Property p = rows.get(scroll + row);
            // Plain booleans flip at once, lists cannot be edited here, and every other type opens
            // the edit box with its current text.
            if (p.getType() == Property.Type.BOOLEAN && !p.isList()) {
                p.set(!p.getBoolean());
                changed = true;
                stopEditing("\u00a7a" + p.getName() + " = " + p.getString());
            } else if (p.isList()) {
                stopEditing("\u00a7e" + p.getName() + " is a list: edit it in the file.");
            } else {
                editing = p;
                this.field.func_146180_a(p.getString());
                this.field.func_146195_b(true);
            }
        }

        @Override
        protected void func_73869_a(char typedChar, int keyCode) {
            if (editing == null) {
                // Without an edit, key code 1 (Esc) leaves through close, so changes are still
                // saved; while editing, Esc only cancels the edit.
                if (keyCode == 1) close();
                return;
            }
            if (keyCode == 1) {
                stopEditing("");
            } else if (keyCode == 28 || keyCode == 156) {
                applyEdit();
            } else {
                this.field.func_146201_a(typedChar, keyCode);
            }
        }

        @Override
        public void func_146274_d() {
            super.func_146274_d();
            int wheel = Mouse.getEventDWheel();
            if (wheel == 0) return;
            int max = Math.max(0, rows.size() - visibleRows());
            // Each wheel event moves one row whatever its size, clamped to 0..max so the last page
            // stays full.
            scroll = Math.max(0, Math.min(max, scroll + (wheel > 0 ? -1 : 1)));
        }

        @Override
        public void func_73876_c() {
            // The field is null before the first init.
            if (this.field != null) this.field.func_146178_a();
        }

        @Override
        public boolean func_73868_f() {
            // Returning false keeps the game running behind the screen.
            return false;
        }

        private void applyEdit() {
            String value = this.field.func_146179_b().trim();
            try {
                // Numbers are parsed and written back in canonical form: " 007 " becomes "7", and
                // "2" for a double becomes "2.0". Other types keep the trimmed text.
                if (editing.getType() == Property.Type.INTEGER) value = Integer.toString(Integer.parseInt(value));
                else if (editing.getType() == Property.Type.DOUBLE) value = Double.toString(Double.parseDouble(value));
            } catch (NumberFormatException e) {
                status = "\u00a7c" + editing.getName() + " needs a number.";
                // A bad number keeps the edit open, with the typed text and an error status.
                return;
            }
            editing.set(value);
            changed = true;
            stopEditing("\u00a7a" + editing.getName() + " = " + value);
        }

        private void stopEditing(String message) {
            editing = null;
            status = message;
            if (this.field != null) this.field.func_146195_b(false);
        }

        private void close() {
            if (changed && ModConfig.config != null) {
                ModConfig.config.save();
                Minecraft mc = this.field_146297_k;
                // The third argument is true only while a world is loaded; no config id is given
                // and no restart is requested.
                FMLCommonHandler.instance().bus().post(new ConfigChangedEvent.OnConfigChangedEvent("hexcolortext", null,
                        mc != null && mc.field_71441_e != null, false));
                changed = false;
            }
            this.field_146297_k.func_147108_a(parent);
        }

        private void loadRows() {
            rows.clear();
            scroll = 0;
            if (categories.isEmpty() || ModConfig.config == null) return;
            rows.addAll(ModConfig.config.getCategory(categories.get(category)).getValues().values());
        }

        private int visibleRows() {
            // Rows fill the space between TOP and 80 pixels above the bottom, with at least one
            // row: a height of 240 gives (240 - 80 - 34) / 12 = 10.
            return Math.max(1, (this.field_146295_m - 80 - TOP) / ROW);
        }

        private static String valueText(Property p) {
            // Lists show only their entry count.
            if (p.isList()) return "\u00a7f" + p.getStringList().length + " entries";
            if (p.getType() == Property.Type.BOOLEAN) return p.getBoolean() ? "\u00a7atrue" : "\u00a7cfalse";
            return "\u00a7f" + p.getString();
        }
    }
}
