/*
 * Checked exception for purchase errors, with an optional message.
 */
package com.torrora.googleplay.error;

    public class PurchaseException extends Exception {
		public PurchaseException(){

        }

        public PurchaseException(String message){
            super(message);
        }
        
        
    }
