/*
 * Holds one page: a background index, a page number, a cover text that can collect several names,
 * the lines and images drawn on it, a clone flag, a paging-symbol flag and the canvas size. The
 * line and image lists start null and are created on the first add, so getPaths and getImagePaths
 * return null for a page with nothing added.
 */
package com.hp.phone.answer.weike.xmlparser;

import java.util.ArrayList;
import java.util.List;

public class WeikePage implements Cloneable
{
    /* 微课的一页的唯一标识索引,背景图片的标识尽量使用与索引无关联的标识，如添加或删除背景图片后 索引发生变化避免背景图片重绘 */
    private int backgroundIndex;
    /**
     * 微课的页数
     */
    private int pageno;
    /**
     * 背景选择
     */
    private String cover;
    
    /**
     * 记录每页总页面的页面变换次数
     */
    public int pageChangedCount = 0;
    /**
     * 每页中画线的集合
     */
    private List<MyLinePath> paths = null;
    /**
     * 每页中图片的集合
     */
    private List<MyImagePath> imagepaths = null;
    /**
     * 是否是克隆页面
     */
    private boolean isClonePage = false;
    /**
     * 是否是分页标记
     */
    private boolean isPagingSymbol = false;
    /* 设置画布的宽和高 */
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Class.newInstance, which BeanFactory.getBean uses, needs this no-argument constructor.
     */
    public WeikePage()
    {
    }
    
    public WeikePage(int backgroundIndex, int pageno, String cover)
    {
        this.backgroundIndex = backgroundIndex;
        this.pageno = pageno;
        this.cover = cover;
        
    }
    
    @Override
    public WeikePage clone()
        throws CloneNotSupportedException
    {
        // super.clone copies fields only, so the clone shares the paths and imagepaths lists with
        // this page. Adding a line to one adds it to both unless setPaths gives the clone its own
        // list.
        return (WeikePage)super.clone();
    }
    
    public int getmWidth()
    {
        return mWidth;
    }
    
    public void setmWidth(int mWidth)
    {
        this.mWidth = mWidth;
    }
    
    public int getmHeight()
    {
        return mHeight;
    }
    
    public void setmHeight(int mHeight)
    {
        this.mHeight = mHeight;
    }
    
    public int getBackground()
    {
        return backgroundIndex;
    }
    
    public void setBackground(int backgroundIndex)
    {
        this.backgroundIndex = backgroundIndex;
    }
    
    public List<MyLinePath> getPaths()
    {
        return paths;
    }
    
    public void addPath(MyLinePath path)
    {
        if (paths == null)
        {
            paths = new ArrayList<MyLinePath>();
        }
        paths.add(path);
    }
    
    /**
     * 把分页标记插入为每页线的第一个元素
     * 
     * @param path 分页标记
     */
    public void addPageSymbolLinePath(MyLinePath path)
    {
        // Does nothing while paths is null, so addPath or setPaths must come first. Otherwise the
        // symbol goes to index 0 and every existing line shifts up by one.
        if (paths != null)
        {
            paths.add(0, path);
        }
    }

    public int getPageno()
    {
        return pageno;
    }
    
    public void setPageno(int pageno)
    {
        this.pageno = pageno;
    }
    
    public String getCover()
    {
        return cover;
    }
    
    /**
     * null clears the cover, and any other name is appended after a comma. With the cover empty,
     * setCover("a") then setCover("b") leaves "a,b", so replacing the cover takes a null call
     * first.
     */
    public void setCover(String name)
    {
        if (name == null)
        {
            this.cover = null;
        }
        else
        {
            if (cover == null || cover.trim().length() <= 0)
            {
                this.cover = name;
            }
            else
            {
                this.cover = cover + "," + name;
            }
            
        }
        
    }
    
    public void setPaths(List<MyLinePath> paths)
    {
        this.paths = paths;
    }
    
    public boolean isClonePage()
    {
        return isClonePage;
    }
    
    public void setClonePage(boolean isClonePage)
    {
        this.isClonePage = isClonePage;
    }
    
    public boolean isPagingSymbol()
    {
        return isPagingSymbol;
    }
    
    public void setisPagingSymbol(boolean isPagingSymbol)
    {
        this.isPagingSymbol = isPagingSymbol;
    }
    
    public void addImagePath(MyImagePath imagePath)
    {
        if (imagepaths == null)
        {
            imagepaths = new ArrayList<MyImagePath>();
        }
        imagepaths.add(imagePath);
    }
    
    public List<MyImagePath> getImagePaths()
    {
        return imagepaths;
    }
}
