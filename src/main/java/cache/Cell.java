package cache;

import source.DateSource;

/** A loaded item held in a PageTable slot; its keys are what RangeUtil builds runs on. */
public abstract class Cell implements DateSource {
    /**
     * Protected with no setter here, so subclasses set it directly.
     */
    protected boolean removed;
    private int index;
    private boolean released;

    protected Cell(int index) {
        this.index = index;
    }

    @Override
    public int getIndex() {
        return index;
    }

    /**
     * The index can change after construction; getIndex always reports the current value.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public void setReleased(boolean released) {
        this.released = released;
    }

    public boolean isRemoved() {
        return removed;
    }

    public abstract int intKey();

    public abstract long longKey();
}
