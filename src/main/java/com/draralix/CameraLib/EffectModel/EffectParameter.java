/*
 * Describes one adjustable effect parameter: its title, uniform name, type, range, default and
 * scaling values, plus clampParam to keep a value within the range.
 */
package com.draralix.CameraLib.EffectModel;

public class EffectParameter {

    public int fbo=1;
    public String type="FLOAT";
    public String title="";
    public String sellItemId="";
    public String uniformName="";
    public float defValue=0.0f;
    public float minValue=0.0f;
    public float maxValue=100.0f;
    public float multiplier=1.0f;
    public float valDivider=1.0f;
    public float add=0.0f;
    public boolean visible = true;

    /**
     * Limits to minValue..maxValue: with the defaults 0 and 100, 150 gives 100 and -5 gives 0; NaN
     * fails both tests and is returned unchanged.
     */
    public float clampParam(float value_to_constrict){
        if(value_to_constrict > maxValue)
            return maxValue;
        else if(value_to_constrict < minValue)
            return minValue;
        return value_to_constrict;
    }

    @Override
    public String toString() {
        // fbo and visible are left out of the text.
        return "EffectParameter{" +
                "type='" + type + '\'' +
                ", title='" + title + '\'' +
                ", sellItemId='" + sellItemId + '\'' +
                ", uniformName='" + uniformName + '\'' +
                ", defValue=" + defValue +
                ", minValue=" + minValue +
                ", maxValue=" + maxValue +
                ", multiplier=" + multiplier +
                ", valDivider=" + valDivider +
                ", add=" + add +
                '}';
    }

    public EffectParameter(){}
    public EffectParameter(String title, String uniformName, float maxValue, float multiplier, float defValue ){
        this.title=title;
        this.uniformName=uniformName;
        this.maxValue=maxValue;
        // The fourth argument is stored in valDivider; multiplier keeps its default of 1.
        this.valDivider=multiplier;
        this.defValue=defValue;
    }
    /**
     * minValue, defValue and the scale fields keep their defaults.
     */
    public EffectParameter(String title, String uniformName, float maxValue){
        this.title=title;
        this.uniformName=uniformName;
        this.maxValue=maxValue;
    }
    public EffectParameter(String title, String uniformName){
        this.title=title;
        this.uniformName=uniformName;
    }
}
