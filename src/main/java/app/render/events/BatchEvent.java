/*
 * Event raised by a Source with three Element arrays and a DateSource payload; accept routes it to
 * one of three BatchListener callbacks by its type code.
 */
package app.render.events;

import model.Element;

import source.DateSource;

import app.source.Source;

import app.base.events.BaseEvent;

import app.render.listeners.BatchListener;

@SuppressWarnings("all")
public class BatchEvent extends BaseEvent {

    private static final long serialVersionUID = -4729852364684273073L;

    private static int seed = (int)System.nanoTime();

    /**
     * All four payload fields are transient and hold the references passed to the constructor, so
     * they are null after deserialization and later changes to the caller's arrays show through.
     */
    public transient Element[] first;
    public transient Element[] second;
    public transient Element[] third;
    public transient DateSource payload;

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;

    public int type;

    public BatchEvent(Source s, int type, Element[] first, Element[] second, Element[] third, DateSource payload) {

        super(s);

        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
        this.payload = payload;
    }

    public int getType() {

        return type;
    }

    public Element[] getFirst() { return first; }

    public Element[] getSecond() { return second; }

    public Element[] getThird() { return third; }

    public DateSource getPayload() { return payload; }

    @Override
    public void accept(Object listener) {

        // Unlike ModeEvent and LinkedEvent, an unknown code is not ignored here: any type other
        // than 1 or 2, such as 0 or 7, goes to onTypeThree.
        if (type == TYPE_ONE) {

            ((BatchListener)listener).onTypeOne(this);

        } else if (type == TYPE_TWO){

            ((BatchListener)listener).onTypeTwo(this);

        } else {

            ((BatchListener)listener).onTypeThree(this);
        }

    }
}
