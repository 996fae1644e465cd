/*
 * Thread whose only work is posting the page's updateRunnable to the page's uiHandler.
 */
package com.ixsano.geogadtours;

class PostThread3 extends Thread {
    final BizPage page;

    PostThread3(BizPage aThis) {
        page = aThis;
    }

    public void run() {
        page.uiHandler.post(page.updateRunnable);
    }
}
