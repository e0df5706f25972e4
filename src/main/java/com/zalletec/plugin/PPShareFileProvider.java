package com.zalletec.plugin;

import androidx.core.content.FileProvider;

/**
 * 系统分享的文件提供者
 */
public class PPShareFileProvider extends FileProvider {
}
