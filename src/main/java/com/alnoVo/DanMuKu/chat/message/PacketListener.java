/*
 * Receives each decoded protocol packet; PacketDispatcher routes packets by command.
 */
package com.alnoVo.DanMuKu.chat.message;

import com.protocol.chat.ChatProtos;

public interface PacketListener {

    public void onPacket(ChatProtos.Packet packet);
}
