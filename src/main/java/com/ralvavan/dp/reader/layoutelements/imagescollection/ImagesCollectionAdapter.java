/*
 * Supplies one ImagesCollectionItem per image description to an AdapterView and reuses recycled
 * item views. Each getView call pushes the caption offset and the quality flag before binding the
 * model, so a later setOffsetForCaption only reaches an item when it is next bound.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

import java.util.List;

public class ImagesCollectionAdapter extends BaseAdapter
{
    private List<LEImageDescription> _imagesDesc;
    private Context _context;
    private int _heightBottomBar;
    private LEImage.LEImageType _type;
    private boolean _bestQualityEnable;

    public ImagesCollectionAdapter(Context c, List<LEImageDescription> imagesDesc, LEImage.LEImageType type, boolean bestQualityEnable)
    {
        _context = c;
        _imagesDesc = imagesDesc;
        _type = type;
        _bestQualityEnable = bestQualityEnable;
    }

    @Override
    public int getCount()
    {
        return _imagesDesc.size();
    }

    @Override
    public Object getItem(int position)
    {
        // No item object is exposed; callers get the description through the bound view instead.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ImagesCollectionItem container = null;
        // A recycled view is cast back to ImagesCollectionItem, so this adapter must be the only
        // one supplying views to its parent.
        if (convertView == null)
        {
            container = new ImagesCollectionItem(_context, _type);
        }
        else
        {
            container = (ImagesCollectionItem) convertView;
        }

        container.setOffsetForCaption(_heightBottomBar);
        container.setBestQualityKept(_bestQualityEnable);
        LEImageDescription currentImageDesc = _imagesDesc.get(position);
        container.updateModel(currentImageDesc);
        return container;
    }

    public void setOffsetForCaption(int heightBottomBar)
    {
        _heightBottomBar = heightBottomBar;
    }
}
