/*
 * Adds two more lists to Msg; both are empty at creation and are filled by the code that parses
 * the container.
 */
package com.garbenor.gocom.improtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * The offlinemsg container. Besides the unread lists of Msg it keeps the grp2 and trs children.
 */
public class OfflineMsg extends Msg{
	public final List<Grp> mOfflineGrp2s = new ArrayList<Grp>();
	public final List<BaseMsg.Trs> mOfflineTrs = new ArrayList<BaseMsg.Trs>();
}
