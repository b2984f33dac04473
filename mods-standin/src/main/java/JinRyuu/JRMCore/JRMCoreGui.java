// Stand-in for JRMCore (Dragon Block C), not the real class: only what HexColorText patches.
package JinRyuu.JRMCore;

// JRMCore's in-game overlay; renderActionMenu draws the action menu (the stand-in draws nothing).
public class JRMCoreGui {
    public void renderActionMenu() { }
}
