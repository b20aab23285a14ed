/*
 * Callback contract for a swipeable list. It reports front and back clicks, rows opening, closing,
 * moving and being dismissed, reaching either end of the list, and choice-mode changes, each keyed
 * by item position.
 */
package com.talvirex.receiptless.swipelistview;

public interface SwipeListViewListener {
    /**
     * This is the only callback that returns a value: the implementer answers with an int for the
     * given row position.
     */
    int onChangeSwipeMode(int position);

    void onClickFrontView(int position);
    
    void onClickBackView(int position);
    
    void onOpened(int position, boolean toRight);
    
    void onClosed(int position, boolean fromRight);
    
    void onListChanged();
    
    void onDismiss(int[] reverseSortedPositions);
    
    void onMove(int position, float x);
    
    void onStartOpen(int position, int action, boolean right);    

    void onStartClose(int position, boolean right);
    
    void onFirstListItem();
    
    void onLastListItem();
    
    void onChoiceChanged(int position, boolean selected);
    
    void onChoiceStarted();
    
    void onChoiceEnded();     
}
