/*
 * Holds the channel id that channel views send as channel_id.
 */
package com.telraren.eitvcloudapi.model;

/**
 * A live channel of the cloud API.
 */
public class ChannelInfo {
	public String id;
}
