package com.ixreno.contro.blelibrary.service;

/**
 * Send handle returned by IBleProfileManger.getSendCommand().
 */
public class BleSend {
}
