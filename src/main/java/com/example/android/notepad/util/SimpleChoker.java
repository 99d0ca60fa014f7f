/*
 * Draws filled circles tied to views and spreads them sideways as a drag progress value changes.
 * It builds Path shapes that join neighbouring circles to each other and join circles near an edge
 * to that edge. init copies Data and creates one Circle per view. onUpdate moves the circles and
 * their views, then rebuilds the blend paths. drawCircie paints one circle with its current paths
 * and then drops them, so onUpdate must run before each draw for the blends to show. After clear,
 * nothing is updated or drawn until init succeeds again.
 */
package com.example.android.notepad.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.example.android.notepad.logUtil.Log;

import java.util.ArrayList;

public class SimpleChoker {
    final static String TAG = "SimplerChoker";

    /**
     * A drawn circle: centre and radius in pixels, its anti-aliased fill paint, and the blend
     * paths from the latest onUpdate. drawCircie sets each path back to null after painting it.
     */
    public static class Circle{
        //圆心
        int centerX, centerY;
        //半径
        int radius;
        //Circle绘制
        Paint paint = null;
        //left混合区域
        Path leftMixRegin;
        //right混合区域
        Path rightMixRegin;
        //边界混合区域
        Path edgeMixRegin;
        public Circle(int centerX, int centerY, int radius){
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
        }

        void setColor(int color){
            paint.setColor(color);
        }
    }

    //Choker输入信息
    public static class Data {
        /* 圆关联的视图*/
        public ArrayList<View> views = null;

        /* 开始与边界混合的圆的索引*/
        public int indexForEdgeEffect;

        /* 圆心起始位置*/
        public int centerX;

        /**
         * In grid mode only circle 0 uses this y. Circle 1 uses del_centerY.
         */
        public int centerY;

        /* 网格式下第二个圆的圆心纵坐标*/
        public int del_centerY;

        /* 初始半径*/
        public int radius;

        /* 外切圆半径*/
        public int excircleRadius;

        /* 与边界混合的外切圆半径*/
        public int excircleRadiusForEdge;

        /* 间距*/
        public int ciricleMargin;

        /* 圆心位移*/
        public int circleOffset;

        /* 有效圆个数*/
        public  int circleNum;

        /* 各圆的背景色*/
        public int[] colors;

        /*设置网格式悬浮框*/
        public boolean isGrid;

        /*设置可拖拽的方向*/
        public int dragEdge;

        //可拖动的边界方向定义
        public static final int DRAGEDGE_LEFT  = 0;
        /**
         * LEFT maps to coefficient -1 and RIGHT to +1. Any other value leaves mCoef at its
         * previous value, which starts at 1.
         */
        public static final int DRAGEDGE_RIGHT = 1;
    }

    //圆的颜色
    int[] mColors = null;

    //记录拖动的方向(以确定衔接处是在右边还是左边)
    int mCoef = 1;

    //拖动方向
    static final int DRAG_LEFT_COEF = -1;
    /**
     * mCoef multiplies x offsets and arc sweeps, so one code path mirrors for either drag
     * direction.
     */
    static final int DRAG_RIGHT_COEF = 1;

    //圆列表
    ArrayList<Circle> mCircles = null;
    //圆对应的views集合
    ArrayList<View> mViews = null;
    //起始半径
    int mInitRadius;
    //外切圆半径
    int mExcircleRadius;
    //圆心滑动距离
    int mCircleOffset;
    //与边界混合的外切圆半径
    int mExcircleRadiusForEdge;
    //初始位置起始点
    int mInitCenterX;
    int mInitCenterY;
    //与边界混合的起始索引
    int mIndexForEdgeEffect;
    //初始间距
    int mCircleMargin;
    //圆心个数
    int mCircleNum;
    //初始化成功
    boolean mIsInitSuccess = false;
    //是否为网格式
    boolean mIsGrid = false;

    /**
     * Math.acos and Math.asin return radians, while Path.arcTo takes degrees. The code converts
     * with STRAIGHT_ANGLE / PI.
     */
    final static float PI = 3.1415927f;
    //180度
    final static int STRAIGHT_ANGLE = 180;
    //90度
    final static int RIGHT_ANGLE = 90;

    /**
     * SimpleChoker初始化函数
     * @param data
     */
    public void init(Data data){
        // A null Data returns before any field changes, so mIsInitSuccess keeps its previous
        // value.
        if(data == null){
            Log.e(TAG, "init data is null");
            return;
        }
        //获取网格式还是非网格式
        mIsGrid = data.isGrid;
        //获取总体的view
        mViews = data.views;
        //获取总体的背景色
        mColors = data.colors;
        //获取初始位置圆心横坐标
        mInitCenterX = data.centerX;
        mInitCenterY = data.centerY;
        //获取开始与边界混合的圆的索引
        mIndexForEdgeEffect = data.indexForEdgeEffect;
        //获取初始位置的半径
        mInitRadius = data.radius;
        //获取外切圆半径
        mExcircleRadius = data.excircleRadius;
        //获取与边界混合的外切圆半径
        mExcircleRadiusForEdge = data.excircleRadiusForEdge;
        //获取圆心滑动距离
        mCircleOffset = data.circleOffset;
        //获取圆心间隔
        mCircleMargin = data.ciricleMargin;
        //获取圆的个数
        mCircleNum = data.circleNum;

        mCircles = new ArrayList<Circle>();
        //网格式下各圆的圆心纵坐标
        int[] posList = {data.centerY, data.del_centerY};

        //圆的个数>=0
        if(mCircleNum < 0){
            // Zero circles passes every check and still counts as a successful init with an empty
            // list.
            return;
        }

        //views集合不能为空，大小要等于圆的个数
        if(mViews == null || mViews.size() !=  mCircleNum){
            Log.e(TAG, "init mViews size is error!");
            return;
        }

        // Only null is rejected here. Each circle later reads mColors[i], so colors must hold at
        // least circleNum entries.
        if(mColors == null){
            Log.e(TAG, "init mColors size is error!");
            return;
        }

        //根据拖动方向设置系数
        if(data.dragEdge == Data.DRAGEDGE_LEFT) {
            mCoef = DRAG_LEFT_COEF;
        }else if(data.dragEdge == Data.DRAGEDGE_RIGHT){
            mCoef = DRAG_RIGHT_COEF;
        }

        //判断初始化位置的圆设置
        if(!mIsGrid)
        {//非网格式的绑定Circle初始化
            // All circles start stacked on the same centre, and updateCirclesPosition spreads them
            // apart as progress grows.
            for(int i = 0; i<  mCircleNum; i++){
                //1.起始状态圆设置
                Circle circle = new Circle(mInitCenterX, mInitCenterY, mInitRadius);
                mCircles.add(circle);
                //2.起始状态圆颜色设置
                circle.setColor(mColors[i]);
            }
        }else{//网格式的绑定Circle初始化
            // Circle i takes its y from posList[i], so grid mode staggers circle 0 and circle 1
            // and allows at most two circles.
            for(int i = 0; i<  mCircleNum; i++){
                //1.起始状态圆设置（根据i索引来实现错层）
                Circle circle = new Circle(mInitCenterX, posList[i], mInitRadius);
                mCircles.add(circle);
                //2.起始状态圆颜色设置
                circle.setColor(mColors[i]);
            }
        }

        //初始化成功
        mIsInitSuccess = true;
    }

    /**
     * mViews is the same list object passed in Data, so clear() empties the caller's list too.
     */
    public void clear(){
        mIsInitSuccess = false;

        if(mCircles != null){
            mCircles.clear();
            mCircles = null;
        }

        if(mViews != null){
            mViews.clear();
            mViews = null;
        }
    }

    //更新相邻Circle之间的混合区域
    //x是随拖动变化的0-1的进度值
    void updateMixReginBetweenCircles(float x, int r,int excRadius, int circleOffset){
        int count = mCircles.size();
        if(count < 2){
            return;
        }

        // Neighbours are paired by list index. The swap below puts the smaller centre x on the
        // left, so each pair has a left and a right circle.
        for(int i =0; i < count-1; i++){
            Circle circleLeft = mCircles.get(i);
            Circle circleRight = mCircles.get(i+1);
            //保证circleLeft在左，circleRight在右
            if(circleLeft.centerX > circleRight.centerX){
                circleLeft = mCircles.get(i+1);
                circleRight = mCircles.get(i);
            }
            //左圆圆心
            int cx0 = circleLeft.centerX;
            int cy0 = circleLeft.centerY;
            //右圆圆心
            int cx1 = circleRight.centerX;
            int cy1 = circleRight.centerY;
            //随进度相向移动后的圆心横坐标
            int corCx0;
            int corCx1;
            // After the swap, cx0 <= cx1. Unless the two are equal, both centres move toward each
            // other by mCircleOffset * x: an offset of 20 at x 0.5 moves each one 10 px inward.
            if(cx0 < cx1){
                corCx0 = cx0 + (int)(mCircleOffset * x);
                corCx1 = cx1 - (int)(mCircleOffset * x);
            }else{
                corCx0 = cx0 - (int)(mCircleOffset * x);
                corCx1 = cx1 + (int)(mCircleOffset * x);
            }

            //外切圆圆心到连心线距离的平方
            int d = (int)((excRadius + r)*(excRadius + r) - (cx0 - cx1)*(cx0 - cx1)/4f);
            //两圆圆心中点横坐标
            int midX = (int)((cx0 + cx1)/2f);
            //上外切圆圆心纵坐标
            int topY = (int)(cy0 - Math.sqrt(d));
            //下外切圆圆心纵坐标
            int botY = (int)(cy0 + Math.sqrt(d));

            //外切圆与左右两圆的切点
            int PAX = (int)((float)((midX - cx0)*r)/(r + excRadius) + cx0);
            int PAY_0 = (int)((float)((topY - cy0)*r)/(r + excRadius) + cy0);
            int PAY_1 = (int)((float)((botY - cy0)*r)/(r + excRadius) + cy0);

            int PBX = (int)((float)((midX - cx1)*r)/(r + excRadius) + cx1);
            int PBY_0 = (int)((float)((topY - cy1)*r)/(r + excRadius) + cy1);
            int PBY_1 = (int)((float)((botY - cy1)*r)/(r + excRadius) + cy1);

            //移动后的左圆心与上外切圆圆心距离的平方
            int d2 = (corCx0 - midX)*(corCx0 - midX) + (cy0 - topY)*(cy0 - topY);
            float cosa = (float)Math.abs(midX - corCx0)/(float)Math.sqrt(d2);
            //余弦定理
            float cosb = (r*r + d2 - excRadius*excRadius)/((float)(r*2)*(float)Math.sqrt(d2));
            float a = (float)Math.acos(cosa);
            float b = (float)Math.acos(cosb);
            //移动后的左圆与上下外切圆的交点
            int SPX = (int)(r*Math.cos(a - b) + corCx0);
            int SPY_0 = (int)(cy0 - r*Math.sin(a - b));
            int SPY_1 = (int)(cy0 + r*Math.sin(a - b));

            // If acos above yields NaN, the int cast turns SPX into 0. This test therefore also
            // skips pairs whose moved circle and outer circle do not cross.
            if(SPX > 0){
                float d1 = (PBX - SPX)*(PBX - SPX) + (PBY_0 - SPY_0)*(PBY_0 - SPY_0);
                // anglei is the angle at an outer centre between its lines to the two circle
                // centres. It is twice asin(half the distance / (r + excRadius)), and the factor
                // 2*180/PI doubles the angle and converts it to degrees. In the example, asin(0.8)
                // ≈ 53.13°, so anglei ≈ 106.3° and anglej ≈ 36.9°.
                float anglei = (float)(Math.asin(Math.abs(cx1 - cx0)*0.5f/(r + excRadius))
                        * (2 * STRAIGHT_ANGLE / PI));
                float anglej = RIGHT_ANGLE - anglei/2f;
                // From chord length, by the law of cosines: anglek is the angle at the outer
                // centre spanned by the chord from tangent point PB to crossing point SP. angleo
                // is the angle at the moved left centre spanned by the chord between the two
                // crossing points.
                float anglek = (float)(Math.acos(1f - d1/(excRadius*2*excRadius)) * 180.0 / Math.PI);
                float angleo = (float)(Math.acos(1f
                        - (SPY_1 - SPY_0)*(SPY_1 - SPY_0)*0.5f/(r*r)) * 180.0 / Math.PI);

                //上下两个外切圆的Rect
                RectF Rect0 = new RectF(midX - excRadius, topY - excRadius, midX + excRadius, topY + excRadius);
                RectF Rect1 = new RectF(midX - excRadius, botY - excRadius, midX + excRadius, botY + excRadius);

                //移动后的左右两圆的Rect
                RectF left_center = new RectF(corCx0 - r, cy0 - r, corCx0 + r, cy0 + r);
                RectF right_center = new RectF(corCx1 - r, cy0 - r, corCx1 + r, cy0 + r);

                //左侧混合区域
                Path p = new Path();
                //右侧混合区域
                Path q = new Path();
                // Each path starts with a vertical line between its circle's tangent points.
                // Path.arcTo without forceMoveTo adds a straight line to wherever the next arc
                // starts.
                p.moveTo(PAX, PAY_0);
                p.lineTo(PAX, PAY_1);
                q.moveTo(PBX, PBY_0);
                q.lineTo(PBX, PBY_1);
                // SPY_1 - SPY_0 is 2r*sin(a - b), up to int rounding, so this branch runs while a
                // - b is not negative. The else branch uses only arcs of the two outer circles.
                if(SPY_1 >= SPY_0){
                    p.arcTo(Rect1, STRAIGHT_ANGLE + anglej, anglei - anglek);
                    p.arcTo(left_center, angleo/2f, -angleo);
                    p.arcTo(Rect0, anglej + anglek, anglei - anglek);
                    q.arcTo(Rect1, -anglej, -(anglei - anglek));
                    q.arcTo(right_center, STRAIGHT_ANGLE - angleo/2f, angleo);
                    q.arcTo(Rect0, anglei + anglej - anglek, -(anglei - anglek));
                }else{
                    // These angles come only from d, r and excRadius, not from the moved centres.
                    float anglep = (float)Math.acos(Math.sqrt(d)*0.5/excRadius)*STRAIGHT_ANGLE/PI;
                    float angler = (float)Math.acos(1f
                            - d*0.5f/((excRadius + r)*(excRadius + r)))*STRAIGHT_ANGLE/PI;
                    float angleq = (STRAIGHT_ANGLE - angler)/2f - anglep;
                    q.arcTo(Rect1, -RIGHT_ANGLE + anglep + angleq, -angleq);
                    q.arcTo(Rect0, RIGHT_ANGLE - anglep, -angleq);
                    p.arcTo(Rect1, -RIGHT_ANGLE - anglep - angleq, angleq);
                    p.arcTo(Rect0, RIGHT_ANGLE + anglep, angleq);
                }
                // p belongs to the left circle and q to the right one, so each is painted in its
                // own circle's colour.
                circleLeft.rightMixRegin = p;
                circleRight.leftMixRegin = q;
            }
        }
    }

    //更新Circle与边界之间的混合区域
    //start:开始位置索引
    //edgeExcircleRadius：外切圆半径，edge：贴边的x坐标
    void updateMixReginWithEdge(int start, int edgeExcircleRadius , int edge){
        // A negative start turns edge blending off. A start at or past the circle count leaves the
        // loop empty.
        if(start < 0){
            return;
        }

        int count = mCircles.size();
        for (int i = start; i<count; i++)
        {//设置混合区域的边界Circle
            Circle c = mCircles.get(i);
            // With mCoef 1 this picks circles centred at or left of edge. With -1 it picks circles
            // at or right of edge.
            if((c.centerX - edge)*mCoef <= 0){//对mCoef做乘法，将逻辑保留同一
                //圆心XY
                int cx1 = c.centerX;
                int cy1 = c.centerY;
                int r1 =  c.radius;
                //外切圆半径
                int r2 =  edgeExcircleRadius;
                //外切圆圆心横坐标，根据拖动方向确定
                int middleX = edge - mCoef*r2;

                //外切圆圆心到圆心纵向距离的平方
                int d = (r1 + r2)*(r1 + r2) - (cx1 - middleX)*(cx1 - middleX);
                //上外切圆圆心纵坐标
                int topY = (int)(cy1 - Math.sqrt(d));
                //下外切圆圆心纵坐标
                int botY = (int)(cy1 + Math.sqrt(d));

                //小圆的Rect
                RectF rect1 = new RectF(cx1-r1, cy1 - r1, cx1+r1, cy1+r1);
                //上外切圆的Rect
                RectF rect2 = new RectF(middleX - r2, topY - r2, middleX + r2,topY + r2);
                //下外切圆的Rect
                RectF rect3 = new RectF(middleX - r2, botY - r2, middleX + r2, botY + r2);

                //小圆上两切点之间的圆心角
                float estR0 = (float)Math.acos(1 - d*2f/((r1 + r2)*(r1 + r2)))*STRAIGHT_ANGLE/PI;
                float estR1 = (float)Math.acos(Math.sqrt(d)/(r1 + r2))*STRAIGHT_ANGLE/PI;

                Path p = new Path();
                p.moveTo(edge, topY);
                // With mCoef 1 the first arc starts at 0° and sweeps 90 + estR1 degrees clockwise
                // on screen. With -1, the start angle becomes 180° and every sweep reverses, so
                // all three arcs mirror.
                p.arcTo(rect2,    (1-mCoef)*90,    mCoef*(90+estR1));
                p.arcTo(rect1, (1-mCoef)*90-mCoef*estR0/2, mCoef* estR0  );
                p.arcTo(rect3,       -90-mCoef*estR1,     mCoef*(90+estR1));
                //设置色块进图形覆层
                if(Math.abs(edge - c.centerX) < r2*2+r1){
                    c.edgeMixRegin = p;
                }
            }
        }
    }

    //更新所有Circle的位置
    void updateCirclesPosition(float x){
        //圆的个数
        int count = mCircles.size();
        // Grid mode leaves every circle and view where init placed it.
        if(!mIsGrid)
        {//非网格式
            for(int i = 0; i<count;i++) {
                View view = mViews.get(i);
                //根据进度更新圆心横坐标
                mCircles.get(i).centerX = (int) (mInitCenterX + (mCoef * (i) * (mInitRadius + mCircleMargin) * 2) * x);
                //同步设置view的起始位置
                int del_x = mCircles.get(i).centerX - mInitRadius;
                // The view's x is the circle's left bound, so the view follows its circle.
                view.setX(del_x);
            }
        }
    }

    /**
     * choker更新函数
     * edge：边界位置
     * x：滚动进度值
     */
    public void onUpdate(float x, int edge){
        if(!mIsInitSuccess){
            return;
        }
        //更新位置
        updateCirclesPosition(x);
        // Choker主部边界混合区域
        //初始贴边位置index:mIndexForEdgeEffect,外切圆半径：mExcircleRadiusForEdge，贴边位置：edge
        updateMixReginWithEdge(mIndexForEdgeEffect, mExcircleRadiusForEdge, edge);

        //网格式下不需要Choker之间的粘合混合
        if(!mIsGrid)
        {//非网格式下允许Choker之间的粘合混合
            // Choker体之间混合区域
            updateMixReginBetweenCircles(x, mInitRadius, mExcircleRadius, mCircleOffset);
        }
    }

    public void drawCircie(Canvas canvas, int index){
        // The !mIsInitSuccess test comes first, so after clear() the null mCircles is never read.
        if((!mIsInitSuccess) || (index < 0 || index >= mCircles.size())){
            return;
        }
        //绘制Choker主圈及其他
        Circle c = mCircles.get(index);
        canvas.drawCircle(c.centerX, c.centerY, c.radius, c.paint);
        // Choker体之间混合区域
        if(c.leftMixRegin != null){
            canvas.drawPath(c.leftMixRegin, c.paint);
            // Each path is dropped after one draw, so a second draw without onUpdate shows only
            // the plain circle.
            c.leftMixRegin = null;
        }

        if(c.rightMixRegin != null){
            canvas.drawPath(c.rightMixRegin, c.paint);
            c.rightMixRegin = null;
        }

        // Choker主部边界混合区域
        if(c.edgeMixRegin != null){
            canvas.drawPath(c.edgeMixRegin, c.paint);
            c.edgeMixRegin = null;
        }
    }
}
