/*
 * Serializable result wrapper pairing a list of ResumptionStar rows with a success flag and two
 * int flags, isLeft and isRight. The list is stored and returned exactly as passed, and stays null
 * until set.
 */
package com.garbenor.gocom.improtocol;

import java.io.Serializable;
import java.util.List;

public class ResumptionStars implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Plain int, 0 until set, like isLeft below.
     */
    private int isRight;

    public int getIsRight() {
        return isRight;
    }
    public void setIsRight(int isRight) {
        this.isRight=isRight;
    }

    private int isLeft;
    public int getIsLeft() {
        return isLeft;
    }
    public void setIsLeft(int isLeft) {
        this.isLeft=isLeft;
    }

    private List<ResumptionStar> resumptionStar;

    public List<ResumptionStar> getResumptionStar() {
        return resumptionStar;
    }

    public void setResumptionStar(List<ResumptionStar> resumptionStar) {
        this.resumptionStar=resumptionStar;
    }
 private boolean success;


    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success=success;
    }
}
