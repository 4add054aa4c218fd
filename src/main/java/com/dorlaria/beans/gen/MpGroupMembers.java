package com.dorlaria.beans.gen;

import java.io.Serializable;

/**
 * A member of a chat group; lists of members travel between screens as the "contact" extra.
 */
public class MpGroupMembers implements Serializable {
}
