// Stand-in for Dragon Block C, not the real class: only what HexColorText reflects on.
package JinRyuu.DragonBC.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The wish lists of Shenron (wishS) and Porunga (wishP): "<item>;+;<count>;+;<meta>" entries, DBC's own first.
public class DBCH {
    public static List<String> wishS = new ArrayList<String>(Arrays.asList("minecraft:diamond;+;8;+;0"));
    public static List<String> wishP = new ArrayList<String>(Arrays.asList("minecraft:emerald;+;8;+;0"));
}
