/*
 * Appends four wish entries for one item to each of two public static list fields, wishS and
 * wishP, on a class loaded by name at runtime, and reports whether both lists took them. Each
 * entry string joins the item id with a metadata number, with even numbers going to one list and
 * odd numbers to the other. Entries already present, compared by string form, are not added again,
 * so repeated calls do not duplicate them.
 */
package com.example.examplemod.compat;

import com.example.examplemod.ExampleMod;

import java.lang.reflect.Field;
import java.util.List;

public final class DbcHakiWishIntegration
{
    public static final String WISH_ITEM_ID = "hexcolortext:haki_sword_exp_wish";

    private static final String[] SHENRON_ENTRIES = new String[] {
            entry(0),
            entry(2),
            entry(4),
            entry(6)
    };

    private static final String[] PORUNGA_ENTRIES = new String[] {
            entry(1),
            entry(3),
            entry(5),
            entry(7)
    };

    private static boolean logged;

    private DbcHakiWishIntegration()
    {
    }

    /**
     * Returns false without touching the lists while the wish item field is null. Any reflection
     * failure, including a missing class, is caught and also yields false, so callers can simply
     * call again later. The console message prints only on the first call in a run where both
     * lists accepted their entries.
     */
    public static boolean ensureRegistered()
    {
        if (ExampleMod.HAKI_SWORD_EXP_WISH == null)
        {
            return false;
        }

        try
        {
            Class<?> dbch = Class.forName("JinRyuu.DragonBC.common.DBCH");
            boolean shenron = appendWishes(dbch, "wishS", SHENRON_ENTRIES);
            boolean porunga = appendWishes(dbch, "wishP", PORUNGA_ENTRIES);
            boolean ready = shenron && porunga;

            if (ready && !logged)
            {
                logged = true;
                System.out.println("[HexColorText] Added Haki EXP, stat, TP, and gem wishes to Shenron and Porunga (Super excluded).");
            }
            return ready;
        }
        catch (Throwable ignored)
        {
            return false;
        }
    }

    private static boolean appendWishes(Class<?> dbch, String fieldName, String[] entries) throws Exception
    {
        Field field = dbch.getField(fieldName);
        Object raw = field.get(null);
        if (!(raw instanceof List))
        {
            return false;
        }

        @SuppressWarnings("unchecked")
        List<Object> list = (List<Object>) raw;
        // An empty list is treated as not yet filled, so nothing is appended and the caller sees
        // false.
        if (list.isEmpty())
        {
            return false;
        }

        for (int e = 0; e < entries.length; e++)
        {
            String entry = entries[e];
            boolean present = false;
            for (int i = 0; i < list.size(); i++)
            {
                Object value = list.get(i);
                if (value != null && entry.equals(String.valueOf(value)))
                {
                    present = true;
                    break;
                }
            }
            if (!present)
            {
                list.add(entry);
            }
        }
        return true;
    }

    private static String entry(int meta)
    {
        // Example: meta 2 yields the item id followed by ;+;1;+;2.
        return WISH_ITEM_ID + ";+;1;+;" + meta;
    }
}
