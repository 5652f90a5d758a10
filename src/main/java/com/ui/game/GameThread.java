/*
 * Background loader that loops until CGame.loadProgress reaches 100. Mode 1 calls loadStep on each
 * pass; any other mode runs the full setup once and forces both progress values to 100. An
 * exception is printed and ends the thread.
 */
package com.ui.game;

 class GameThread extends Thread {
    @Override
    public void run() {
        try {
            while (CGame.loadProgress < 100) {
                if (CGame.loadMode == 1) {
                    CGame.loadStep();
                } else {
                    CGame.setupGame(CGame.game, CGame.host);
                    CGame.loadResources(CGame.game);
                    CGame.initWorld(CGame.game);
                    TileMap.init();
                    CGame.finishLoading();
                    CGame.loadProgress = 100;
                    CGame.shownProgress = 100;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
