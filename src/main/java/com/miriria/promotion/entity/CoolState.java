/*
 * Serializable holder of three strings named for new users, old users and AdMob.
 */
package com.miriria.promotion.entity;

import java.io.Serializable;

public class CoolState implements Serializable {
	
	public String new_user;
	public String old_user;
	public String admob_ad;
}
