/*
 * Checked exception that carries only a message string.
 */
package com.jalvezo.orbit;

class EngineException extends Exception{
	private static final long serialVersionUID = -6321762355859139238L;

	public EngineException(String message){
		super(message);
	}
}
