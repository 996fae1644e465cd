/*
 * Carries one purchase result to a PurchaseObserver as a Runnable, so postPurchaseResult can queue
 * it on the observer's Handler and onPurchaseResult runs on that Handler's thread.
 */
package com.torrora.googleplay;

 /**
  * A {@link Runnable} that calls a {@link PurchaseObserver} to notify it of a
  * purchase result.
  */
 class PurchaseDispatcher implements Runnable {
     final PurchaseObserver observer;
     private final PurchaseState state;
     private final String productId;
     /**
      * Passed as the quantity argument; PurchaseRecorder supplies 1 when the server recorded the
      * purchase, else 0.
      */
     private final int resultCode;
     private final long purchaseTime;
     private final String transactionId;
     
     PurchaseDispatcher(PurchaseObserver observer, PurchaseState state, String productId,
             int resultCode, long purchaseTime, String developerPayload) {
         this.observer = observer;
         this.state = state;
         this.productId = productId;
         this.resultCode = resultCode;
         this.purchaseTime = purchaseTime;
         this.transactionId = developerPayload;
     }
     
     @Override
     public void run() {
         observer.onPurchaseResult(state, productId, resultCode,
                 purchaseTime, transactionId);
     }
 }
