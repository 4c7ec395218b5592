/*
 * Carries a logout request. The joined "ticket;userId" string is split into tickets[0] and
 * topics[0] and joined again on write with writeUTF, which has no null flag.
 */
package com.tencent.android.tpush.im.protocol.wire;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Logout of "ticket;userId": topics[0] is the user id, tickets[0] its ticket. */
public class MqttUnSetUseId extends MqttWireMessage {
	private static final long serialVersionUID = 1L;
	public String[] topics;
	public String[] tickets;
	public int appId;

	public MqttUnSetUseId(String ticketAndUserId, int appId) {
		super(MESSAGE_TYPE_UNSETUSERID);
		// The split is at the first ';'. "t1;u9" gives split 2, ticket "t1" and topic "u9". With
		// no ';', split is -1, so the ticket is "" and the topic is the whole string. A null
		// argument throws NullPointerException here.
		int split = ticketAndUserId.indexOf(';');
		this.tickets = new String[] { ticketAndUserId.substring(0, Math.max(split, 0)) };
		this.topics = new String[] { ticketAndUserId.substring(split + 1) };
		this.appId = appId;
	}

	MqttUnSetUseId(DataInputStream in) throws IOException {
		this(in.readUTF(), in.readInt());
	}

	@Override
	protected void writeFields(DataOutputStream out) throws IOException {
		// Ticket "" and topic "u9" go out as ";u9", which decodes back to the same pair.
		out.writeUTF(tickets[0] + ";" + topics[0]);
		out.writeInt(appId);
	}
}
