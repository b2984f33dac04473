/*
 * Rewrites the text that chat wrapping pushes onto a new visual line so that effect tags still
 * open on the earlier line are repeated at its start. carryRemainder first rejoins a tag that the
 * wrap cut in half. It then scans the earlier line with a stack in which each closing tag removes
 * its matching opener, and prepends the openers that remain, in their original order. Tags are
 * recognised in both angle-bracket and « » form, and short aliases are mapped to one canonical
 * name.
 */
package com.example.examplemod.client;

import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * Carries open Hex/tag wrappers from one chat visual line into the next when Minecraft wraps text.
 */
public final class ChatLineWrapHooks {
   private ChatLineWrapHooks() {}

   /**
    * The remainder comes back unchanged when it is null or empty, when neither line holds tag-like
    * text, or when no tag is left open. Example: with previousLine "<grad:a:b>hi <wave>yo </grad>"
    * the stack ends as [wave], so remainder "there" becomes "<wave>there".
    */
   public static String carryRemainder(String remainder, String previousLine, String sourceLine) {
      if (remainder == null || remainder.length() == 0) return remainder;
      String prev = previousLine == null ? "" : previousLine;
      String source = sourceLine == null ? "" : sourceLine;
      if (!hasPossibleHexText(prev) && !hasPossibleHexText(source)) return remainder;

      String stitched = stitchDanglingTagRemainder(remainder, prev);
      if (stitched != null) remainder = stitched;

      String rest = stripLeadingLegacyCodes(remainder);
      // Leading § pairs are skipped so that colour codes cannot hide a closing tag. A remainder
      // whose text begins with a closing tag gets no openers, unless a stitch has just produced
      // it.
      if (startsWithClosingTag(rest) && stitched == null) return remainder;

      ArrayDeque<CarryTag> stack = scanOpenTags(prev);
      if (stack == null || stack.isEmpty()) return remainder;
      String chain = buildOpenChain(stack);
      if (chain.length() == 0) return remainder;
      // Skips the prefix when the remainder already starts with the same chain, so running this
      // again on the same text does not add duplicates.
      if (remainder.startsWith(chain)) return remainder;
      return chain + remainder;
   }

   /**
    * Cheap prefilter: the last line returns true for any '<', '«', '&' or "§#". Only text lacking
    * all of these lets carryRemainder return early.
    */
   private static boolean hasPossibleHexText(String s) {
      if (s == null || s.length() == 0) return false;
      if (s.indexOf("<#") >= 0 || s.indexOf("</#") >= 0) return true;
      if (s.indexOf("<grad") >= 0 || s.indexOf("</grad") >= 0) return true;
      if (s.indexOf("<pulse") >= 0 || s.indexOf("</pulse") >= 0) return true;
      if (s.indexOf("<wave") >= 0 || s.indexOf("</wave") >= 0) return true;
      if (s.indexOf("<rbw") >= 0 || s.indexOf("</rbw") >= 0) return true;
      if (s.indexOf("<rainbow") >= 0 || s.indexOf("</rainbow") >= 0) return true;
      if (s.indexOf("<rb") >= 0 || s.indexOf("</rb") >= 0) return true;
      if (s.indexOf("<shadow") >= 0 || s.indexOf("</shadow") >= 0) return true;
      if (s.indexOf("<glow") >= 0 || s.indexOf("</glow") >= 0) return true;
      if (s.indexOf("<zoom") >= 0 || s.indexOf("</zoom") >= 0) return true;
      if (s.indexOf("<shake") >= 0 || s.indexOf("</shake") >= 0) return true;
      if (s.indexOf("<rain") >= 0 || s.indexOf("</rain") >= 0) return true;
      return s.indexOf('<') >= 0 || s.indexOf('«') >= 0 || s.indexOf('&') >= 0 || s.indexOf("§#") >= 0;
   }

   /**
    * Drops leading two-character § codes, so "§a§l</wave>" becomes "</wave>". A lone trailing §
    * stays, because the loop needs two characters.
    */
   private static String stripLeadingLegacyCodes(String s) {
      String out = s == null ? "" : s;
      while (out.length() >= 2 && out.charAt(0) == '§') {
         out = out.substring(2);
      }
      return out;
   }

   private static boolean startsWithClosingTag(String s) {
      if (s == null) return false;
      String t = s.trim();
      return t.startsWith("</") || t.startsWith("«/");
   }

   /**
    * Repairs a tag split by the wrap: previousLine "x <wave" and remainder " speed=2>hi" give
    * "<wave speed=2>hi". Returns null when there is no dangling known tag, when the remainder has
    * no closer, or when the joined text is not a carry tag.
    */
   private static String stitchDanglingTagRemainder(String remainder, String previousLine) {
      if (remainder == null || remainder.length() == 0 || previousLine == null || previousLine.length() == 0) return null;
      int start = findDanglingKnownTagStart(previousLine);
      if (start < 0) return null;

      char opener = previousLine.charAt(start);
      char closer = opener == '«' ? '»' : '>';
      int end = remainder.indexOf(closer);
      if (end < 0) return null;

      String full = previousLine.substring(start) + remainder.substring(0, end + 1);
      if (!isCompleteCarryTag(full)) return null;
      return full + remainder.substring(end + 1);
   }

   /**
    * A bracket counts as dangling only when no closer of its kind follows it. Angle brackets are
    * tried before « ».
    */
   private static int findDanglingKnownTagStart(String s) {
      if (s == null || s.length() == 0) return -1;
      int lt = s.lastIndexOf('<');
      int gt = s.lastIndexOf('>');
      if (lt > gt && isKnownTagFragmentStart(s, lt)) return lt;

      int la = s.lastIndexOf('«');
      int ra = s.lastIndexOf('»');
      if (la > ra && isKnownTagFragmentStart(s, la)) return la;
      return -1;
   }

   /**
    * Accepts a fragment that, after optional spaces and a slash, begins with '#' or with a letter
    * run naming a carry tag. So "<gr" is rejected, while "<grad" and "</#" pass.
    */
   private static boolean isKnownTagFragmentStart(String s, int pos) {
      if (s == null || pos < 0 || pos >= s.length()) return false;
      char c = s.charAt(pos);
      if (c != '<' && c != '«') return false;
      int i = pos + 1;
      int n = s.length();
      while (i < n && Character.isWhitespace(s.charAt(i))) i++;
      if (i < n && s.charAt(i) == '/') {
         i++;
         while (i < n && Character.isWhitespace(s.charAt(i))) i++;
      }
      if (i >= n) return false;
      if (s.charAt(i) == '#') return true;
      int start = i;
      while (i < n) {
         char ch = s.charAt(i);
         if (!Character.isLetter(ch) && ch != '#') break;
         i++;
      }
      if (i <= start) return false;
      return isCarryTag(canonicalName(s.substring(start, i)));
   }

   /**
    * Needs matching outer delimiters and a carry-tag name as the first token, for an opening or a
    * closing tag. Text shorter than three characters, such as "<>", is rejected.
    */
   private static boolean isCompleteCarryTag(String full) {
      if (full == null || full.length() < 3) return false;
      char first = full.charAt(0);
      char last = full.charAt(full.length() - 1);
      if (!(first == '<' && last == '>') && !(first == '«' && last == '»')) return false;
      String raw = full.substring(1, full.length() - 1).trim();
      if (raw.length() == 0) return false;
      boolean closing = raw.charAt(0) == '/';
      String body = closing ? raw.substring(1).trim() : raw;
      String name = canonicalName(firstToken(body));
      return isCarryTag(name);
   }

   /**
    * Inner text is trimmed, so "< wave >" is stored as "<wave>". Tags that are not carry tags
    * neither push nor pop.
    */
   private static ArrayDeque<CarryTag> scanOpenTags(String s) {
      ArrayDeque<CarryTag> stack = new ArrayDeque<CarryTag>();
      if (s == null || s.length() == 0) return stack;
      int i = 0, n = s.length();
      while (i < n) {
         char c = s.charAt(i);
         boolean chev = (c == '«');
         if (c != '<' && !chev) { i++; continue; }
         char closeChar = chev ? '»' : '>';
         int end = s.indexOf(closeChar, i + 1);
         // An unterminated bracket ends the scan, so a dangling fragment at the end of the line
         // adds nothing.
         if (end < 0) break;
         String raw = s.substring(i + 1, end).trim();
         if (raw.length() == 0) { i = end + 1; continue; }
         boolean closing = (raw.charAt(0) == '/');
         String body = closing ? raw.substring(1).trim() : raw;
         String name = canonicalName(firstToken(body));
         if (isCarryTag(name)) {
            if (closing) popMatching(stack, name);
            else stack.addLast(new CarryTag(name, (chev ? "«" : "<") + raw + (chev ? "»" : ">")));
         }
         i = end + 1;
      }
      return stack;
   }

   /**
    * Returns "#" whenever the body starts with '#', so "#abc" and "#" match each other. Otherwise
    * it returns the lowercased run of letters and '#', so "grad:a:b" yields "grad".
    */
   private static String firstToken(String s) {
      if (s == null) return "";
      s = s.trim();
      if (s.length() == 0) return "";
      if (s.charAt(0) == '#') return "#";
      int i = 0;
      while (i < s.length()) {
         char c = s.charAt(i);
         if (!Character.isLetter(c) && c != '#') break;
         i++;
      }
      return i <= 0 ? "" : s.substring(0, i).toLowerCase();
   }

   /**
    * Because both "rb" and "rainbow" map to "rbw", "</rb>" closes an open "<rainbow>".
    */
   private static String canonicalName(String name) {
      if (name == null) return "";
      String n = name.toLowerCase();
      if ("g".equals(n)) return "grad";
      if ("pl".equals(n)) return "pulse";
      if ("rb".equals(n) || "rainbow".equals(n)) return "rbw";
      return n;
   }

   private static boolean isCarryTag(String n) {
      if (n == null || n.length() == 0) return false;
      return "#".equals(n) || "grad".equals(n) || "rbw".equals(n) || "pulse".equals(n) || "wave".equals(n)
              || "zoom".equals(n) || "shake".equals(n) || "rain".equals(n) || "scroll".equals(n)
              || "jitter".equals(n) || "wobble".equals(n) || "sparkle".equals(n) || "flicker".equals(n)
              || "glitch".equals(n) || "outline".equals(n) || "shadow".equals(n) || "glow".equals(n)
              || "snow".equals(n) || "rabbit".equals(n) || "easter".equals(n)
              || "chromasplit".equals(n) || "afterimage".equals(n) || "scanline".equals(n)
              || "hologram".equals(n) || "posterize".equals(n) || "banded".equals(n)
              || "runereveal".equals(n) || "rune".equals(n) || "eclipse".equals(n)
              || "constellation".equals(n) || "inkbleed".equals(n) || "shatter".equals(n)
              || "mirage".equals(n) || "heartbeat".equals(n);
   }

   /**
    * Removes the most recent tag of that name even when others were opened after it, so
    * "<wave><grad></wave>" leaves only grad open.
    */
   private static void popMatching(ArrayDeque<CarryTag> stack, String name) {
      if (stack == null || stack.isEmpty()) return;
      Iterator<CarryTag> it = stack.descendingIterator();
      while (it.hasNext()) {
         CarryTag tag = it.next();
         if (name.equals(tag.name)) {
            it.remove();
            return;
         }
      }
   }

   /**
    * Iterates from the bottom of the stack, so openers are replayed outermost first.
    */
   private static String buildOpenChain(ArrayDeque<CarryTag> stack) {
      StringBuilder out = new StringBuilder();
      Iterator<CarryTag> it = stack.iterator();
      while (it.hasNext()) {
         CarryTag tag = it.next();
         out.append(tag.rawOpen);
      }
      return out.toString();
   }

   /**
    * Pairs the canonical name used to match closers with the opener text exactly as it will be
    * emitted again.
    */
   private static final class CarryTag {
      final String name;
      final String rawOpen;
      CarryTag(String name, String rawOpen) {
         this.name = name;
         this.rawOpen = rawOpen;
      }
   }
}
