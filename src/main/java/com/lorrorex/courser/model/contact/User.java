package com.lorrorex.courser.model.contact;

/**
 * 用户个人资料
 * 
 * */
public class User
{
}
