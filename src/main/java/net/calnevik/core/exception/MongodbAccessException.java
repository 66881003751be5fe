/*
 * Checked exception for MongoDB access failures; its sole constructor sets no message.
 */
package net.calnevik.core.exception;

/**
 * mongodb连接异常
 */
public class MongodbAccessException extends Exception
{

	public MongodbAccessException()
	{
		super();
	}

}
