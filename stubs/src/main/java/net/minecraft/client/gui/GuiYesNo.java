// Stand-in for Minecraft 1.7.10, not the real class: only what HexColorText uses.
package net.minecraft.client.gui;

public class GuiYesNo extends GuiScreen {
    protected GuiYesNoCallback field_146355_a;
    protected String field_146351_f;
    private String field_146354_r;
    protected String field_146352_g;
    protected String field_146356_h;
    protected int field_146357_i;

    public GuiYesNo(GuiYesNoCallback parent, String line1, String line2, int id) {
        field_146355_a = parent;
        field_146351_f = line1;
        field_146354_r = line2;
        field_146357_i = id;
        // Fixed English labels; 1.7.10 fills both with I18n.format of gui.yes and gui.no, so they
        // follow the game's language.
        field_146352_g = "Yes";
        field_146356_h = "No";
    }

    public void func_73866_w_() {
        field_146292_n.add(new GuiButton(0, field_146294_l / 2 - 155, field_146295_m / 6 + 96, 150, 20, field_146352_g));
        field_146292_n.add(new GuiButton(1, field_146294_l / 2 - 155 + 160, field_146295_m / 6 + 96, 150, 20, field_146356_h));
    }

    protected void func_146284_a(GuiButton button) {
        field_146355_a.func_73878_a(button.field_146127_k == 0, field_146357_i);
    }

    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        func_146276_q_();
        func_73732_a(field_146289_q, field_146351_f, field_146294_l / 2, 70, 16777215);
        func_73732_a(field_146289_q, field_146354_r, field_146294_l / 2, 90, 16777215);
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }
}
