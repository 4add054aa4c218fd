package com.dorlaria.beans;

import java.io.Serializable;

/**
 * What to share, handed to the share activity as the "share" extra.
 */
public class ShareBean implements Serializable {
}
