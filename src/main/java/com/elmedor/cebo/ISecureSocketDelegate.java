package com.elmedor.cebo;

/*package*/
	interface ISecureSocketDelegate 
	{
		/**
		 * Callback receiving data read from a secure socket, with the socket it came from and an
		 * error code.
		 */
		void ssReadData(byte[] bytes,int socket, int errorcode);
		void ssClosed();
	}
