/*
 * Mutable, cloneable set of animation parameters (path, offsets, scale, fade, timing, looping and
 * repeats), read and written through plain getters and setters. No method here runs an animation.
 * clone gives each copy its own Path, so building on one copy's path does not change the other's,
 * while every other field is copied as is.
 */
package com.ralvavan.dp.reader.model;

import android.graphics.Path;

import com.ralvavan.utils.AnimationMultiple;

public class AnimationDescription implements Cloneable {

    /**
     * Values for the fade field read by getFadeType. setFadeType stores any int without checking
     * it against these.
     */
    public static final int ANIM_FADE_NONE = 0;
    public static final int ANIM_FADE_IN = 1;
    public static final int ANIM_FADE_OUT = 2;

    protected int _alphaAnimType;
    protected int _easin;
    /**
     * No setter exists, so callers build the path in place through getPath, which returns this
     * live object.
     */
    protected Path _path = new Path();;
    protected float _offsetX = 0.5f;
    protected float _offsetY = 0.5f;
    protected int _duration = 0;
    protected boolean _autoPlay = false;
    protected float _scaleX = 1f;
    protected float _scaleY = 1f;
    protected int _fade = ANIM_FADE_NONE;
    protected boolean _reversed = false;
    protected boolean _loop = false;
    protected int _delay = 0;
    protected int _repeatCount = 0;
    /**
     * No method here reads or writes it, and clone copies only the reference, so a clone shares
     * the same object.
     */
    protected AnimationMultiple _animMultiple;

    public int getAlphaAnimType() {

        return _alphaAnimType;
    }

    public void setAlphaAnimType(int alphaAnimType) {

        this._alphaAnimType = alphaAnimType;
    }

    public int getEasing() {

        return this._easin;
    }

    public void setEasin(int easin) {
        this._easin = easin;
    }

    public float getOffsetX() {
        return _offsetX;
    }

    public void setOffsetX(float offsetX) {
        this._offsetX = offsetX;
    }

    public float getOffsetY() {
        return _offsetY;
    }

    public void setOffsetY(float offsetY) {
        this._offsetY = offsetY;
    }

    public int getDuration() {
        return _duration;
    }

    public void setDuration(int duration) {
        this._duration = duration;
    }

    public boolean isAutoPlay() {
        return _autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this._autoPlay = autoPlay;
    }

    public float getScaleX() {
        return _scaleX;
    }

    public void setScaleX(float _scaleX) {
        this._scaleX = _scaleX;
    }

    public float getScaleY() {
        return _scaleY;
    }

    public void setScaleY(float scaleY) {
        this._scaleY = scaleY;
    }

    public int getFadeType() {
        return _fade;
    }

    public void setFadeType(int fade) {
        this._fade = fade;
    }

    public boolean isReversed() {
        return _reversed;
    }

    public void setReversed(boolean reversed) {
        this._reversed = reversed;
    }

    public boolean isLooped() {
        return _loop;
    }

    public void setLoop(boolean loop) {
        this._loop = loop;
    }

    public Path getPath() {
        return _path;
    }

    public int getDelay() {
        return _delay;
    }

    public void setDelay(int delay) {
        this._delay = delay;
    }

    public int getRepeatCount() {
        return _repeatCount;
    }

    public void setRepeatCount(int repeat) {
        this._repeatCount = repeat;
    }

    @Override
    public Object clone() {
        AnimationDescription o = null;
        try {
            o = (AnimationDescription) super.clone();
            o._path = new Path(_path);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
}
