/*
 * Carries the fields of one chat message as public strings. They are filled by one of several
 * constructors, or later by the MsgModel and MsgMode methods on an existing instance. Every string
 * field except integral starts as an empty string, so a field that a constructor does not set
 * reads as "" rather than null. The constructors that take a UserInfoDBModel turn its ismanager
 * flag into a fixed text label.
 */
package com.calrovel.live.model;

import com.calrovel.live.db.model.UserInfoDBModel;

import java.io.Serializable;

public class MsgModel implements Serializable {


    /**
     * These initialisers run before any constructor body, so each of these fields keeps "" unless
     * a constructor or method overwrites it.
     */
    public String level = "";
    public String vipLevel ="" ;
    public String normal_Msg ="" ;

    public String n_loveMsg ="" ;
    public String enterRoom ="" ;
    public String n_SendUid ="" ;
    public String n_Followuid ="";
    public String isManagerStr = "";


    public String onuse ="";

    public String whisper_cmd ="";


    public String whisperToId = "";

    public String sendToName ="";

    public String atString = "";

    /**
     * This is the only string field without a default, and no constructor or method here sets it,
     * so it stays null until assigned directly.
     */
    public String integral;

    public MsgModel() {

    }

    public MsgModel(String level, String normal_Msg) {
        this.level = level;
        this.normal_Msg = normal_Msg;
    }


    //聊天
    public MsgModel(String level, String vipLevel, String normal_Msg,UserInfoDBModel userInfoDBModel) {
        // userInfoDBModel must be non-null, because reading its ismanager field dereferences it.
        this.level = level;
        this.vipLevel = vipLevel;
        this.normal_Msg = normal_Msg;
        if(userInfoDBModel.ismanager){
            // The label is a fixed Chinese text meaning "is super admin", and the else branch
            // stores "not super admin". Any code that compares isManagerStr must match these exact
            // strings.
            isManagerStr = "是超管";
        }else{
            isManagerStr = "不是超管";
        }

    }


    /**
     * Same as the four-argument constructor, and it also stores onuse.
     */
    public MsgModel(String level, String vipLevel, String normal_Msg,UserInfoDBModel userInfoDBModel, String onuse) {
        this.level = level;
        this.vipLevel = vipLevel;
        this.normal_Msg = normal_Msg;
        this.onuse = onuse;
        if(userInfoDBModel.ismanager){
            isManagerStr = "是超管";
        }else{
            isManagerStr = "不是超管";
        }
    }


    /**
     * Sets the chat fields and the manager label, then the four whisper and mention fields.
     * userInfoDBModel must be non-null here too.
     */
    public MsgModel(String level, String vipLevel, String normal_Msg,UserInfoDBModel userInfoDBModel, String whisper_cmd, String whisperToId, String sendToName, String atString) {
        this.level = level;
        this.vipLevel = vipLevel;
        this.normal_Msg = normal_Msg;
        if(userInfoDBModel.ismanager){
            isManagerStr = "是超管";
        }else{
            isManagerStr = "不是超管";
        }
        this.whisper_cmd = whisper_cmd;
        this.whisperToId = whisperToId;
        this.sendToName = sendToName;
        this.atString = atString;

    }

    /**
     * Takes no UserInfoDBModel, so isManagerStr stays "".
     */
    public MsgModel(String level, String vipLevel, String normal_Msg, String n_loveMsg) {
        this.level = level;
        this.vipLevel = vipLevel;
        this.normal_Msg = normal_Msg;
        this.n_loveMsg = n_loveMsg;
    }



    /**
     * This is a void method, not a constructor, so it runs on an existing instance and overwrites
     * five fields while leaving the rest as they were. Its arguments come in the order level,
     * n_SendUid, n_Followuid, normal_Msg, vipLevel.
     */
    public void MsgModel(String level, String n_SendUid, String n_Followuid, String normal_Msg,String vipLevel) {
        this.level = level;
        this.n_SendUid = n_SendUid;
        this.normal_Msg = normal_Msg;
        this.n_Followuid = n_Followuid;
        this.vipLevel = vipLevel;
    }

    //进入聊天室
    public void MsgMode(String level,String normal_Msg,String enterRoom) {
        // Overwrites only these three fields; every other field keeps its earlier value.
        this.level = level;
        this.normal_Msg = normal_Msg;
        this.enterRoom = enterRoom;
    }

    /**
     * Same as the three-argument form, and it also overwrites vipLevel.
     */
    public void MsgMode(String level,String normal_Msg,String enterRoom,String vipLevel) {
        this.level = level;
        this.normal_Msg = normal_Msg;
        this.enterRoom = enterRoom;
        this.vipLevel = vipLevel;
    }



}
