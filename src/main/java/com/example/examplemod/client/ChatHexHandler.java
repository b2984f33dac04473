package com.example.examplemod.client;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ChatComponentText;
import net.minecraftforge.client.event.ClientChatReceivedEvent;

/**
 * Hex colour text in chat: keeps HexFontRenderer installed as the game's font renderer (FML bus) and rewrites
 * incoming chat that uses the hex syntax into one text line of '§' codes and tags (Forge bus), so the chat GUI's
 * line wrapping carries its colours and HexFontRenderer draws it.
 */
public class ChatHexHandler {

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.START) HexFontRenderer.install(Minecraft.func_71410_x());
    }

    @SubscribeEvent
    public void onChatReceived(ClientChatReceivedEvent event) {
        if (event.message == null) return;
        String text = event.message.func_150260_c();
        if (!HexFontRenderer.hasCustomNpcBridgeSyntax(text)) return;
        ChatComponentText line = new ChatComponentText(HexFontRenderer.normalize(text));
        line.func_150255_a(event.message.func_150256_b());
        event.message = line;
    }
}
