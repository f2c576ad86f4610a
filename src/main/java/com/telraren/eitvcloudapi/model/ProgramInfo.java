/*
 * Holds the program id that channel views send as program_id.
 */
package com.telraren.eitvcloudapi.model;

/**
 * A program of a live channel's guide.
 */
public class ProgramInfo {
	public String id;
}
