package de.eq3.cbcs.protocol.hmip.icmp;

import de.eq3.cbcs.protocol.hmip.IHomeMaticIPFrame;

public abstract class ICMPFrame implements IHomeMaticIPFrame {


}
