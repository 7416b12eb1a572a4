package com.elmedor.cebo;

/*package*/
	interface ISecureSocketDelegate 
	{
		/**
		 * Callback receiving data read from a secure socket, with the length that was asked for and
		 * the tag of the read it answers.
		 */
		void ssReadData(byte[] buffer,int len, int tag);
		void ssClosed();
	}
