/*
 * Serializable holder for one person's monthly statistics row: month, user id and name, total
 * score, star, rank and department name, all kept as strings with plain getters and setters.
 * Nothing is parsed or validated, so score and rank hold whatever text was set, and every field
 * stays null until its setter is called.
 */
package com.garbenor.gocom.improtocol;

import java.io.Serializable;

public class ResumptionStar implements Serializable {

    /**
     * A fixed version id lets serialized instances be read back while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    private  String statMonth;
    private  String statUserid;
    private  String statUsername;
    private  String totalScore;
    private  String star;
    private  String rank;
    private  String departname;

    public  String getStatMonth() {
        return statMonth;
    }
    public  void setStatMonth(String statMonth) {
        this.statMonth=statMonth;
    }

    public  String getStatUserid() {
        return statUserid;
    }
    public  void setStatUserid(String statUserid) {
        this.statUserid=statUserid;
    }

    public  String getStatUsername() {
        return statUsername;
    }
    public  void setStatUsername(String statUsername) {
        this.statUsername=statUsername;
    }

    public  String getTotalScore() {
        return totalScore;
    }
    public  void setTotalScore(String totalScore) {
        this.totalScore=totalScore;
    }

    public  String getStar() {
        return star;
    }
    public  void setStar(String star) {
        this.star=star;
    }

    public  String getRank() {
        return rank;
    }
    public  void setRank(String rank) {
        this.rank=rank;
    }

    public  String getDepartname() {
        return departname;
    }
    public  void setDepartname(String departname) {
        this.departname=departname;
    }
}
