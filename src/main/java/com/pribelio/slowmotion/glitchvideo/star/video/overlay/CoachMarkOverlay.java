/*
 * Dims the screen with a full-window overlay, cuts a rounded or circular hole over a target view,
 * and places a hint text, an optional arrow image, a transparent click-through button over the
 * hole and a skip button around it. Each show call records the next target, text and arrow
 * placement, then startAnimation computes endRect and endRadius and posts animationTask, which
 * reposts itself through updateAnimation until the hole has moved from startRect to endRect.
 * onDraw fills the overlay colour and clears the hole path every frame, and setUpView positions
 * the text and arrow. setUpView also fades them out during the first fifth of a transition, swaps
 * the text and arrow placement in the middle, and fades them back in during the last fifth.
 * startRect, endRect, animRect, currentRect and animProgress are shared by all of these steps, so
 * a transition must finish (startRect = endRect) before the next one starts from the new hole.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;

public class CoachMarkOverlay extends RelativeLayout {
    /**
     * Gap in pixels between the arrow and the hole edge, read once from a dimension in initViews.
     */
    int arrowPadding;
    /**
     * Set by createArrow and consumed once in onDraw: the arrow's measured size, which
     * positionArrow needs, is only known after layout.
     */
    boolean needsArrowLayout;
    private int overlayColor;
    private View.OnClickListener overlayClickListener;
    private CoachMarkListener overlayListener;
    private String hintText;
    private Button skipButton;
    private boolean circularTarget;
    private float scale = 1.0f;
    private View targetView = null;
    private TextAlignment textAlignment;
    /**
     * Rectangle that positionArrow and setUpView place the arrow and text against; setUpView
     * points it at startRect while the old mark fades out and at endRect while the new one fades
     * in.
     */
    private Rect currentRect;
    /**
     * Hole at the start of the current transition; when the animation ends it becomes endRect, so
     * the next transition starts where this one stopped.
     */
    private Rect startRect;
    private Rect endRect;
    /**
     * Interpolated hole for the current frame; applyClipRect copies it into clipBounds, which
     * onDraw clears.
     */
    private Rect animRect;
    private double startRadius = 0;
    private float cornerRadius = 0;
    private int arrowX;
    private int arrowY;
    private int arrowWidth, arrowHeight;
    /**
     * Wall-clock start of the transition in milliseconds, from System.currentTimeMillis.
     */
    private double startTime;
    private double duration = 0;
    /**
     * Filled by onDraw and startAnimation; captureWindowLocation overwrites its x only for the RTL
     * FAB-menu case.
     */
    private int[] windowLocation = new int[2];
    private Context context;
    /**
     * Gate for overlayButton clicks: a click clears it, and it is set again only when a transition
     * finishes, so one click is forwarded per step.
     */
    private boolean acceptingClicks = false;
    private boolean defaultVisible = true;
    /**
     * Shared by the skip button and the arrow; each assignment creates a new params object, so
     * views that already hold an older one keep their size.
     */
    private RelativeLayout.LayoutParams arrowLayoutParams;
    private boolean textCentered;
    private boolean savedTextCentered = false;
    /**
     * Set by setTextHidden; when true, setUpView skips placing the text and never raises its
     * alpha, though the fade-out still runs.
     */
    private boolean textLayoutSuppressed;
    private TextPosition textPosition;
    /**
     * Text put into messageView halfway through a transition, while the text is invisible.
     */
    private String messageText = null;
    private Button overlayButton;
    private ImageView arrowView;
    private TextView messageView;
    /**
     * Chooses how startAnimation and setTargetBounds build endRect: a centred square with a radius
     * of half its side when true, the scaled target box with sharp corners when false.
     */
    private boolean reverseAnimation;
    private double endRadius;
    private boolean animating = false;
    private Paint clearPaint;
    /**
     * Multipliers on padding dimensions in setUpView; 1 keeps the dimension as is.
     */
    private float bottomTextOffset = 1.0f;
    private float topTextOffset = 1.0f;
    private Path clipPath;
    /**
     * Raw linear progress of the transition, 0 at start and clamped to 1 at the end; 1 also means
     * idle, which is why it starts at 1.
     */
    private double animProgress = 1;
    private double previousProgress = 1;
    private Runnable animationTask = new Runnable() {
        public void run() {
            previousProgress = animProgress;
            // Progress comes from elapsed time, not frame count: with duration 500 and 250 ms
            // elapsed it is 0.5, so a slow frame rate skips steps rather than slowing the
            // animation.
            animProgress = ((double) System.currentTimeMillis() - startTime) / duration;
            if (animProgress < 1) {
                // The eased value moves the hole, while setUpView reads the raw animProgress
                // field, so the text fade phases are linear in time.
                updateAnimation(computeEasedValue((float) animProgress, 0, 1, (int) duration));
            } else {
                // Clamping to 1 and calling updateAnimation with 1 draws the exact end frame;
                // updateAnimation does not repost at 1, which ends the loop.
                animProgress = 1;
                acceptingClicks = true;
                updateAnimation((float) animProgress);
                // Promoting the end state to the start state lets the next show animate from this
                // hole, and layoutOverlayButton then moves the click area onto it.
                startRect = endRect;
                startRadius = endRadius;
                layoutOverlayButton();

            }
        }
    };
    private Handler handler;
    private ArrowPlacement arrowPlacement = null;
    private boolean keepAlignment=false;
    private ArrowPlacement nextArrowPlacement;
    private TextAlignment pendingTextAlignment;
    private int screenWidth;
    RectF clipBounds=new RectF();

    /**
     * Forwards clicks in the hole to onOverlayClickListener instead of to the target; text
     * position defaults to BOTTOM.
     */
    public CoachMarkOverlay(Context context, View _targetView, View.OnClickListener onOverlayClickListener, boolean circularTarget, String hintText, TextAlignment textAlignment, float scale, ArrowPlacement arrowPlacement) {
        super(context);
        this.context = context;
        targetView = _targetView;
        overlayClickListener = onOverlayClickListener;
        this.hintText = hintText;
        this.circularTarget = circularTarget;
        textPosition = TextPosition.BOTTOM;
        this.textAlignment = textAlignment;
        this.scale = scale;
        this.arrowPlacement = arrowPlacement;
        initViews();
    }

    /**
     * Without a click listener, a click in the hole calls the target's own click handler.
     */
    public CoachMarkOverlay(Context context, View targetView, boolean circularTarget, String hintText, TextAlignment textAlignment, float scale, ArrowPlacement arrowPlacement) {
        super(context);
        this.context = context;
        this.targetView = targetView;
        this.hintText = hintText;
        this.circularTarget = circularTarget;
        textPosition = TextPosition.BOTTOM;
        this.textAlignment = textAlignment;
        this.scale = scale;
        this.arrowPlacement = arrowPlacement;
        initViews();
    }

    /**
     * Leaves scale at 1, arrowPlacement and textAlignment null, so no arrow is created.
     */
    public CoachMarkOverlay(Context context, View targetView, boolean circularTarget, String hintText, TextPosition _textPosition) {
        super(context);
        this.context = context;
        this.targetView = targetView;
        this.hintText = hintText;
        this.circularTarget = circularTarget;
        textPosition = _textPosition;
        initViews();
    }

    /**
     * Sets the text position directly and leaves textAlignment null, so the TOP layout sets only
     * the text's y.
     */
    public CoachMarkOverlay(Context context, View targetView, boolean circularTarget, String hintText, TextPosition _textPosition, float scale, ArrowPlacement arrowPlacement) {
        super(context);
        this.context = context;
        this.targetView = targetView;
        this.hintText = hintText;
        this.circularTarget = circularTarget;
        textPosition = _textPosition;
        this.scale = scale;
        this.arrowPlacement = arrowPlacement;

        initViews();
    }

    public void setOverlayClickListener(OnClickListener listener) {
        overlayClickListener = listener;
    }

    /**
     * Builds all child views and the first hole from targetView, which must be non-null and
     * already laid out: its location is read at once, and a zero width or height gives a zero-size
     * hole at its corner whatever the scale.
     */
    private void initViews() {
        acceptingClicks = true;
        setClickable(true);
        setWillNotDraw(false);
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
        screenWidth = AppUtils.getDisplayMetrics(context).widthPixels;
        clearPaint = new Paint();
        // CLEAR turns the pixels under the hole path transparent, showing the screen beneath
        // instead of the dim colour.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setAntiAlias(true);
        arrowPadding = (int) getResources().getDimension(R.dimen.onboarding_padding_arrow_button);
        // The hardware layer gives the CLEAR paint the view's own buffer to clear, so it cuts
        // through the overlay colour rather than drawing black.
        setLayerType(LAYER_TYPE_HARDWARE, null);

        int[] targetLocation = new int[2];
        targetView.getLocationInWindow(targetLocation);
        captureWindowLocation(targetView);
        // In RTL the FAB menu's reported x is one width too far right, so its left edge is moved
        // back by its width.
        if (AppUtils.isRtl() && targetView != null) {
            if (targetView.getId() == R.id.fab_menu_id)
                targetLocation[0] = targetLocation[0] - targetView.getWidth();
        }

        int w = targetView.getWidth();
        int h = targetView.getHeight();

        // Scales the target box about its centre: x 50, width 100, scale 1.2 gives left 50 -
        // 0.2*100/2 = 40 and right 50 + 1.1*100 = 160, a 120-wide box around the same centre.
        startRect = new Rect(
                (int) (targetLocation[0] - (scale - 1f) * w / 2),
                (int) (targetLocation[1] - (scale - 1f) * h / 2),
                (int) (targetLocation[0] + ((scale - 1f) / 2 + 1) * w),
                (int) (targetLocation[1] + ((scale - 1f) / 2 + 1) * h));
        // A circular target needs a square box so the corner radius below turns it into a circle.
        if (circularTarget) {
            if (w == h) {
                startRect = new Rect(
                        (int) (targetLocation[0] - (scale - 1f) * w / 2),
                        (int) (targetLocation[1] - (scale - 1f) * h / 2),
                        (int) (targetLocation[0] + ((scale - 1f) / 2 + 1) * w),
                        (int) (targetLocation[1] + ((scale - 1f) / 2 + 1) * h));
            } else if (w > h) {
                // Wider than tall: a square of side h*scale centred horizontally; width 200,
                // height 100, scale 1 gives diff 50, so the square spans x+50 to x+150.
                int diff = (w - h) / 2;
                startRect = new Rect(
                        (int) (targetLocation[0] + diff - (scale - 1f) * h / 2),
                        (int) (targetLocation[1] - (scale - 1f) * h / 2),
                        (int) (targetLocation[0] + diff + ((scale - 1f) / 2 + 1) * h),
                        (int) (targetLocation[1] + ((scale - 1f) / 2 + 1) * h));
            } else {
                // Taller than wide: the same idea vertically, a square of side w*scale shifted
                // down by half the height difference.
                int diff = (h - w) / 2;
                startRect = new Rect(
                        (int) (targetLocation[0] - (scale - 1f) * w / 2),
                        (int) (targetLocation[1] + diff - (scale - 1f) * w / 2),
                        (int) (targetLocation[0] + ((scale - 1f) / 2 + 1) * w),
                        (int) (targetLocation[1] + diff + ((scale - 1f) / 2 + 1) * w));
            }
        } else {
            startRect = new Rect(
                    (int) (targetLocation[0] - (scale - 1f) * w / 2),
                    (int) (targetLocation[1] - (scale - 1f) * h / 2),
                    (int) (targetLocation[0] + ((scale - 1f) / 2 + 1) * w),
                    (int) (targetLocation[1] + ((scale - 1f) / 2 + 1) * h));
        }
        // currentRect shares the startRect object here; animRect is a copy because updateAnimation
        // writes into its fields.
        currentRect = startRect;
        animRect = new Rect(startRect);

        if (circularTarget) {
            // Half the scaled shorter side, which on the square box above makes the rounded
            // rectangle a circle; non-circular targets keep 0 for sharp corners.
            cornerRadius = w > h ? h * scale / 2 : w * scale / 2;
            startRadius = cornerRadius;
        }


        // Invisible button laid over the hole by layoutOverlayButton, so taps in the hole reach
        // the guided action rather than the overlay.
        overlayButton = new Button(context);
        overlayButton.setFitsSystemWindows(true);
        overlayButton.setBackgroundColor(Color.TRANSPARENT);
        overlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception thrown by the forwarded click is caught and dropped here.
                try {
                    if (acceptingClicks) {
                        acceptingClicks = false;
                        if (overlayClickListener != null)
                            overlayClickListener.onClick(targetView);
                        else
                            targetView.callOnClick();
                    }
                } catch (Exception e) {
                	
                }
            }
        });
        // Only when a placement was given; the three-argument text-position constructor never
        // creates an arrow here.
        if (arrowPlacement != null)
            createArrow();
        // The hint starts fully transparent and becomes visible once setUpView sees progress 1,
        // which is the idle value.
        if (hintText != null) {
            messageView = new TextView(context);
            // Russian text gets a small left padding and its own text-size dimension.
            if (AppUtils.isRussianLocale())
                messageView.setPadding(10, 0, 0, 0);
            messageView.setText(hintText);
            if (AppUtils.isRussianLocale())
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coach_mark_text_size_ru));
            else
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coach_mark_text_size));
            messageView.setAlpha(0);
            android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            messageView.setLayoutParams(lp);
            messageView.setTextColor(context.getResources().getColor(R.color.white));
            messageView.setTypeface(AADazzleApplication.getAppTypeface());
            // Needs messageView already assigned, since applyTextAlignment dereferences it.
            applyTextAlignment();
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageView.getTextSize());
            addView(messageView);
        }
        // Children added later are drawn on top and get touches first, so the skip button, added
        // after this one, stays tappable.
        addView(overlayButton);

        // Skip button, placed with absolute x and y from dimensions rather than layout rules.
        skipButton = new Button(context);
        skipButton.setFitsSystemWindows(true);
        skipButton.setBackgroundColor(Color.GRAY);
        int skipButtonWidth;
        if (AppUtils.isRussianLocale()) {
            // Russian labels are longer, so the width dimension is doubled.
            skipButtonWidth = (int) (context.getResources().getDimension(R.dimen.skip_button_width) * 2);
        } else {
            skipButtonWidth = (int) context.getResources().getDimension(R.dimen.skip_button_width);
        }
        arrowLayoutParams = new RelativeLayout.LayoutParams(skipButtonWidth, (int) context.getResources().getDimension(R.dimen.skip_button_height));
        skipButton.setY(context.getResources().getDimension(R.dimen.skip_button_y));
        int skipButtonX = (int) context.getResources().getDimension(R.dimen.skip_button_x);
        // Mirrors the x offset from the right edge: screen width 1080, offset 40, width 200 gives
        // 1080 - 40 - 200 = 840.
        if (AppUtils.isRtl()) {
            skipButtonX = screenWidth - skipButtonX - skipButtonWidth;
        }
        skipButton.setX(skipButtonX);
        skipButton.setBackground(getResources().getDrawable(R.drawable.skip_button));
        skipButton.setTextSize(15);
        skipButton.setTypeface(AADazzleApplication.getAppTypeface());
        skipButton.setAllCaps(false);
        skipButton.setPadding(0, 0, 0, 0);
        skipButton.setLayoutParams(arrowLayoutParams);
        skipButton.setText(R.string.skip_text);
        skipButton.setTextColor(getResources().getColor(R.color.white));
        // Acts only once a CoachMarkListener is set; it asks the listener to skip and stores the
        // COACH_MARK_SKIPPED preference.
        skipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (overlayListener != null) {
                    overlayListener.skipCoachMarkOverlay();
                    AppUtils.getPreferences(context.getApplicationContext()).edit().putBoolean(PreferenceKeys.COACH_MARK_SKIPPED, true).apply();
                }
            }
        });
        addView(skipButton);
        // Bound to the constructing thread's looper, so the overlay must be built on a thread with
        // one, and animationTask then runs on it.
        handler = new Handler();
        clipPath = new Path();
        // Places the click area and first clip bounds now; the arrow may not be measured yet,
        // which is why onDraw positions it again.
        layoutOverlayButton();
        applyClipRect(animRect);
        // Set last, but before the first onDraw, which fills the screen with it.
        overlayColor=AppUtils.getColor(context,R.color.coachMarkOverlay);
    }

    /**
     * Requires messageView to exist; the alignment comes from AppUtils rather than from
     * textAlignment.
     */
    private void applyTextAlignment() {
        messageView.setTextAlignment(AppUtils.getTextAlignment());
    }

    /**
     * Interpolates the hole linearly from startRect to endRect by the eased progress; start left
     * 40, end left 240 and progress 0.25 give left 90.
     */
    private void updateAnimation(float progress) {
        // Both branches give start + (end - start) * progress, so the corner radius moves from
        // startRadius to endRadius in either direction.
        if (reverseAnimation)
            cornerRadius = (float) ((endRadius - startRadius) * progress + startRadius);
        else
            cornerRadius = (float) (startRadius + (endRadius - startRadius) * progress);
        animRect.left = (int) (startRect.left + (endRect.left - startRect.left) * progress);
        animRect.top = (int) (startRect.top + (endRect.top - startRect.top) * progress);
        animRect.right = (int) (startRect.right + (endRect.right - startRect.right) * progress);
        animRect.bottom = (int) (startRect.bottom + (endRect.bottom - startRect.bottom) * progress);
        // Copies the new box to clipBounds and repositions text and arrow; invalidate then makes
        // onDraw clear the new hole.
        applyClipRect(animRect);
        invalidate();
        // Repost after 5 ms; the run at 1 comes from animationTask's final branch, which ends the
        // loop.
        if (progress < 1)
            handler.postDelayed(animationTask, 5);
    }

    /**
     * Picks the drawable and the fixed size from dimensions for arrowPlacement, which must be
     * non-null since a switch on a null enum throws.
     */
    private void createArrow() {
        arrowView = new ImageView(context);
        switch (arrowPlacement) {
            case TOP_LEFT:
                arrowView.setImageResource(R.drawable.arrow_down);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow1_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow1_height);
                break;
            case BOTTOM_RIGHT:
                arrowView.setImageResource(R.drawable.arrow_left);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow2_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow2_height);
                break;
            case BOTTOM_LEFT:
                arrowView.setImageResource(R.drawable.arrow_right);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow3_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow3_height);
                break;
            case BOTTOM_TEXT_LEFT:
                arrowView.setImageResource(R.drawable.arrow_top);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow4_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow4_height);
                break;
            case DOWN_STRAIGHT:
                arrowView.setImageResource(R.drawable.arrow_straight);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow5_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow5_height);
                // The straight arrow is rotated half a turn to point the other way; BOTTOM_LEFT1
                // and BOTTOM_LEFT2 do the same with their images.
                arrowView.setRotation(180);
                break;
            case TOP_STRAIGHT:
                arrowView.setImageResource(R.drawable.arrow_straight);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow5_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow5_height);
                break;
            case BOTTOM_STRAIGHT:
                arrowView.setImageResource(R.drawable.arrow_top);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow5_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow5_height);
                break;
            case BOTTOM_LEFT1:
                arrowView.setImageResource(R.drawable.arrow_left);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow2_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow2_height);
                arrowView.setRotation(180);
                break;
                
            case BOTTOM_LEFT2:
                arrowView.setImageResource(R.drawable.arrow_left1);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow7_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow7_height);
                arrowView.setRotation(180);
                break;
                
            // Covers BOTTOM_DOWN, the only placement without its own case here.
            default:
                arrowView.setImageResource(R.drawable.arrow_bottom);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow6_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow6_height);
                break;
        }
        arrowLayoutParams = new RelativeLayout.LayoutParams(arrowWidth, arrowHeight);
        arrowView.setLayoutParams(arrowLayoutParams);
        addView(arrowView);
        // Position is left to onDraw, because positionArrow uses the arrow's measured width and
        // height, which are 0 until layout.
        needsArrowLayout = true;
    }

    @Override
    protected void onDraw(Canvas c) {
        if (targetView != null) {
            targetView.getLocationInWindow(windowLocation);
            captureWindowLocation(targetView);
        }
        if (needsArrowLayout) {
            needsArrowLayout = false;
            positionArrow();
        }
        // Uses the raw progress field, so the fade phases advance with each redraw.
        setUpView((float) animProgress);
        // Dim the whole screen, then clear a rounded hole over the target
        c.drawColor(overlayColor);
        // Rebuilt each frame from clipBounds and cornerRadius, which updateAnimation and
        // setClipInsets change.
        clipPath.reset();
        clipPath.addRoundRect(clipBounds, cornerRadius, cornerRadius, Path.Direction.CCW);
        c.drawPath(clipPath, clearPaint);
    }

    /**
     * Uses startRect, not animRect, so the click area stays on the old hole until animationTask
     * swaps startRect at the end.
     */
    private void layoutOverlayButton() 
    {
    	overlayButton.setWidth(startRect.width());
        overlayButton.setHeight(startRect.height());
        float overlayX = startRect.left;
        overlayButton.setX(overlayX);
        overlayButton.setY(startRect.top);
    }

    /**
     * Copies the field animRect into clipBounds without reading the argument; every caller passes
     * animRect itself.
     */
    private void applyClipRect(Rect r) {
        clipBounds.set(animRect);
        setUpView((float) animProgress);
        positionArrow();
    }

    /**
     * Places the arrow against currentRect using its measured size; a null arrowView (none created
     * or dropped mid-transition) is skipped.
     */
    private void positionArrow() {
        if (arrowView == null) {
            return;
        }
        getResources().getDimension(R.dimen.onboarding_padding_arrow_button);
        switch (arrowPlacement) {
            // Arrow above the hole with 70% of its width left of the hole's centre; in RTL it
            // starts at the centre and is mirrored with scaleX -1.
            case TOP_LEFT:
                if (AppUtils.isRtl()) {
                    arrowX = currentRect.centerX();
                    arrowView.setScaleX(-1);
                } else {
                    arrowX = (int) (currentRect.centerX() - arrowView.getWidth() * 0.7f);
                }
                arrowY = currentRect.top - arrowView.getHeight() - arrowPadding;
                break;
            case BOTTOM_RIGHT:
                // Right of the hole, with its top 80% of the way down the hole.
                arrowX = currentRect.right + arrowPadding;
                arrowY = (int) (currentRect.bottom - currentRect.height() * 0.2);
                break;
            case BOTTOM_LEFT:
                arrowX = currentRect.left - arrowView.getWidth();
                arrowY = (int) (currentRect.bottom - currentRect.height() * .2);
                if (AppUtils.isRtl()) {
                    arrowX = currentRect.right;
                    arrowView.setScaleX(-1);
                }
                break;
            case BOTTOM_TEXT_LEFT:
                // x is measured from the skip button's right edge (its x plus the width
                // dimension), not from the hole; RTL instead uses 80% of the hole's right
                // coordinate.
                arrowX = (int) (skipButton.getX() + context.getResources().getDimension(R.dimen.skip_button_width));
                if (AppUtils.isRussianLocale()) {
                    arrowX = (int) (arrowX - AppUtils.getDimension(context, R.dimen.bottom_left_ru));
                } else if (AppUtils.isRtl()) {
                    arrowX = (int) (currentRect.right * 0.8f);
                    arrowView.setScaleX(-1);
                }
                arrowY = currentRect.bottom + arrowPadding;
                break;
            case DOWN_STRAIGHT:
                // Centred under the hole: centre 500 and arrow width 60 give x 470.
                arrowX = currentRect.centerX() - arrowView.getWidth() / 2;
                arrowY = currentRect.bottom + arrowPadding;
                break;
            case TOP_STRAIGHT:
                arrowX = currentRect.centerX() - arrowView.getWidth() / 2;
                arrowY = currentRect.top - arrowView.getHeight() - arrowPadding;
                break;
            case BOTTOM_STRAIGHT:
                if (AppUtils.isRtl()) {
                    arrowX = currentRect.centerX() + arrowView.getWidth() / 2;
                    arrowView.setScaleX(-1);
                } else {
                    arrowX = currentRect.centerX() - arrowView.getWidth() / 2;
                }
                arrowY = currentRect.bottom + arrowPadding;
                break;
            case BOTTOM_LEFT1:
                if (AppUtils.isRtl()) {
                    arrowX = currentRect.right;
                } else {
                    arrowX = currentRect.left - arrowView.getWidth();
                }
                arrowY = currentRect.centerY() - arrowView.getHeight();
                break;
            case BOTTOM_LEFT2:
                // Equivalent to hole.left - arrow width, so the arrow's right edge touches the
                // hole's left edge, and its bottom touches the hole's top.
                arrowX = currentRect.centerX() - arrowView.getWidth() - currentRect.width()/2;
                arrowY = currentRect.top - arrowView.getHeight();
                if (AppUtils.isRtl()) {
                    arrowX = currentRect.right;
                    arrowView.setScaleX(-1);
                }
                break;
            default:
                arrowX = currentRect.centerX() - arrowView.getWidth() / 2;
                arrowY = currentRect.top - arrowView.getHeight() - arrowPadding;
                break;
        }

        arrowView.setX(arrowX);
        arrowView.setY(arrowY);
    }

    /**
     * Places the text for the current textPosition and alignment, then sets text and arrow alpha
     * by progress phase; the parameter shadows the field with the same value.
     */
    private void setUpView(float animProgress) {
        if (messageView == null) {
            return;
        }
        if (!textLayoutSuppressed) {
            // 0 when no arrow exists, so TOP text sits directly above the hole plus padding.
            int arrowViewHeight = arrowView != null ? arrowView.getHeight() : 0;
            switch (textPosition) {

                case TOP:
                    // Bottom of the text sits above the hole by the arrow's height plus the scaled
                    // padding.
                    messageView.setY(currentRect.top - messageView.getHeight() - arrowViewHeight
                            - topTextOffset * getResources().getDimension(R.dimen.onboarding_padding_arrow_textView));

                    // With a null alignment only y is set and x keeps its last value.
                    if (textAlignment != null) {
                        switch (textAlignment) {
                            case CENTER:
                                messageView.setX(getWidth() / 2 - messageView.getWidth() / 2);
                                break;
                            case ARROW_CENTER:
                                // Puts 70% of the text's width left of the arrow's centre,
                                // matching the TOP_LEFT arrow's 0.7 offset; y is redone from the
                                // arrow's top.
                                float x = arrowX + arrowWidth / 2 - messageView.getWidth() * 0.7f;
                                if (AppUtils.isRussianLocale()) {
                                    x = x + AppUtils.getDimension(context,R.dimen.above_arrow_offset_ru);
                                }
                                messageView.setY(arrowY - messageView.getHeight()
                                        - topTextOffset * getResources().getDimension(R.dimen.onboarding_padding_arrow_textView));
                                messageView.setX(x);
                                break;
                            case ARROW_START:
                                float xf = arrowX - messageView.getWidth();

                                messageView.setX(xf);
                                break;
                            case ABOVE_ARROW:
                                // Right edge of the text lines up with the arrow's right edge, and
                                // its bottom touches the arrow's top; in RTL it starts at the
                                // arrow's left.
                                float xg = arrowX + arrowWidth - messageView.getWidth();
                                if (AppUtils.isRussianLocale()) {
                                    xg = xg + AppUtils.getDimension(context,R.dimen.above_arrow_offset_ru);
                                } else if (AppUtils.isRtl()) {
                                    xg = arrowX;
                                }
                                messageView.setY(arrowY - messageView.getHeight());


                                messageView.setX(xg);
                                break;
                            default:
                                messageView.setX(arrowX + arrowWidth - messageView.getWidth());
                                break;
                        }
                    }
                    break;
                case CENTER:
                    // Text's top is the arrow's y less the text-size dimension, and its right edge
                    // touches the arrow's left edge.
                    messageView.setY(arrowY - getResources().getDimension(R.dimen.coach_mark_text_size));
                    messageView.setX(arrowX - messageView.getWidth());
                    if (AppUtils.isRtl()) {
                        if (arrowPlacement==ArrowPlacement.TOP_LEFT){
                            messageView.setX(arrowX + arrowWidth);
                        }
                    }
                    break;
                case BOTTOM:
                    // Without an arrow placement the BOTTOM layout does nothing, and the text
                    // keeps its last position.
                    if (arrowPlacement != null) {
                        switch (arrowPlacement) {
                            case BOTTOM_TEXT_LEFT:
                                if (AppUtils.isRtl()) {
                                    // Text beside the arrow, left of it in RTL and right of it
                                    // otherwise, with the scaled padding between them.
                                    messageView.setX(arrowX - topTextOffset * getResources().getDimension(R.dimen.onboarding_padding_arrow_textView) - messageView.getWidth());
                                } else {
                                    messageView.setX(arrowX + arrowWidth + topTextOffset * getResources().getDimension(R.dimen.onboarding_padding_arrow_textView));
                                }
                                // Vertically the text is centred at the hole's bottom plus the
                                // arrow's height plus the scaled padding.
                                messageView.setY(currentRect.bottom + arrowViewHeight - messageView.getHeight() / 2
                                        + bottomTextOffset * getResources().getDimension(R.dimen.onboarding_padding_arrow_button));
                                break;
                            default:
                                // Right-aligns to the display: width 1080, text 300 and padding 40
                                // give x 740; the gravity is forced to centre unless keepAlignment
                                // was set through show.
                                if (textAlignment == TextAlignment.SCREEN_RIGHT_ALIGNED) {
                                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                                    DisplayMetrics metrics = new DisplayMetrics();
                                    wm.getDefaultDisplay().getMetrics(metrics);
                                    int width = metrics.widthPixels;
                                    float x = width - messageView.getWidth() - context.getResources().getDimension(R.dimen.onboarding_right_alignrd_padding);
                                    messageView.setX(x);
                                    if (!keepAlignment) {
                                        messageView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    }
                                    messageView.setText(messageView.getText());
                                }else if(textAlignment == TextAlignment.CENTER){
                                    messageView.setX(getWidth() / 2 - messageView.getWidth() / 2);
                                }else if (textAlignment==TextAlignment.ARROW_CENTER){

                                    // Centres the text under the arrow: arrowX 400, arrowWidth 60
                                    // and text 200 give 330.
                                    float x=arrowX + arrowWidth / 2- messageView.getWidth() * 0.5f;
                                    messageView.setX(x);

                                }else if (textAlignment==TextAlignment.ARROW_END){
                                    float x=arrowX + arrowWidth - messageView.getWidth();
                                    messageView.setX(x);

                                }else if (textAlignment==TextAlignment.ARROW_START){
                                    // Text ends 30 px right of the arrow's left edge; Russian adds
                                    // an offset dimension.
                                    float x=arrowX - messageView.getWidth() + 30;
                                    if (AppUtils.isRussianLocale()){
                                        x = x + AppUtils.getDimension(context,R.dimen.arrow_start_offset_ru);
                                    }
                                    messageView.setX(x);

                                }else {
                                    messageView.setX(arrowX - messageView.getWidth() + 30);
                                }
                                // Below the arrow: the arrow's y plus its dimension height plus
                                // the scaled padding. arrowWidth and arrowHeight are dimension
                                // sizes, while positionArrow uses measured sizes.
                                messageView.setY(arrowY + arrowHeight + bottomTextOffset * getResources().getDimension(R.dimen.onboarding_padding_arrow_button));
                                // RTL overrides x for two cases, using the arrow's actual x after
                                // positionArrow has mirrored it.
                                if (AppUtils.isRtl()) {
                                    if (arrowPlacement == ArrowPlacement.BOTTOM_STRAIGHT) {
                                        messageView.setX(arrowView.getX() + arrowView.getWidth()
                                                + topTextOffset * getResources().getDimension(R.dimen.onboarding_padding_arrow_textView));
                                    }
                                    if (textAlignment == TextAlignment.SCREEN_RIGHT_ALIGNED) {
                                        messageView.setX(arrowView.getX());
                                    }
                                }
                                break;
                        }
                    }
                    break;
            }
        }
        // Idle or finished: full opacity, unless the text is hidden; currentRect returns to
        // startRect only if no transition has started yet.
        if (animProgress == 1) {
            if (!animating) {
                currentRect = startRect;
            }
            if (!textLayoutSuppressed) {
                messageView.setAlpha(1);
            }
            if (arrowView != null)
                arrowView.setAlpha(1);
        } else if (animProgress < .2) {
            float alpha = (float) ((.2 - animProgress) / .2);
            currentRect = startRect;

            messageView.setAlpha(alpha);
            if (arrowView != null)
                arrowView.setAlpha(alpha);
        } else if (animProgress < .8) {
            // Middle band: everything is invisible, so the text and arrow swap happens out of
            // sight. It needs at least one frame drawn while raw progress is in 0.2–0.8, so the
            // duration must be long enough for that.
            savedTextCentered = textCentered;
            messageView.setText(messageText);

            messageView.setAlpha(0);
            if (arrowView != null)
                arrowView.setAlpha(0);
            // After the first frame in this band arrowPlacement equals nextArrowPlacement, so the
            // change runs once per transition; pendingTextAlignment is applied only together with
            // a placement change.
            if (nextArrowPlacement != arrowPlacement) {
                if (nextArrowPlacement != null) {
                    arrowPlacement = nextArrowPlacement;
                    textAlignment = pendingTextAlignment;
                    changeArrowPlacement(nextArrowPlacement);
                } else {
                    // A null next placement drops the arrow, so positionArrow and the BOTTOM text
                    // layout skip it from now on.
                    arrowView = null;
                    arrowPlacement = null;

                }
            }
        } else if (animProgress < 1) {
            // Last fifth: fade in against the new hole; progress 0.9 gives alpha (0.9 - 0.8)/0.2 =
            // 0.5. Hidden text stays at alpha 0.
            currentRect = endRect;
            if (!textLayoutSuppressed) {
                float alpha = (float) ((animProgress - 0.8) / 0.2);

                messageView.setAlpha(alpha);
                if (arrowView != null)
                    arrowView.setAlpha(alpha);
            }
        } else if (!textLayoutSuppressed) {
            messageView.setAlpha(1);
            if (arrowView != null)
                arrowView.setAlpha(1);
        }

    }

    /**
     * Reuses the arrow view for a new placement, creating it first if it was dropped;
     * arrowPlacement must already hold the new value for createArrow.
     */
    private void changeArrowPlacement(ArrowPlacement type) {

        if (arrowView == null) {
            createArrow();
        }
        // Rotations from the previous placement would otherwise add to the new image.
        arrowView.setRotation(0);
        arrowView.setRotationX(0);
        arrowView.setRotationY(0);
        switch (type) {
            case TOP_LEFT:
                // The first four cases and BOTTOM_DOWN change only the image, keeping the previous
                // arrowWidth and arrowHeight.
                arrowView.setImageResource(R.drawable.arrow_down);
                break;
            case BOTTOM_RIGHT:
                arrowView.setImageResource(R.drawable.arrow_left);
                break;
            case BOTTOM_LEFT:
                arrowView.setImageResource(R.drawable.arrow_right);
                break;
            case BOTTOM_TEXT_LEFT:
                arrowView.setImageResource(R.drawable.arrow_top);
                break;
            case DOWN_STRAIGHT:
                arrowView.setImageResource(R.drawable.arrow_straight);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow5_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow5_height);
                arrowView.setRotation(180);
                break;
            case BOTTOM_STRAIGHT:
                arrowView.setImageResource(R.drawable.arrow_top);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow5_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow5_height);
                // Here the flip is around the Y axis, a horizontal mirror, whereas createArrow
                // leaves this placement unrotated.
                arrowView.setRotationY(180);
                break;
            case BOTTOM_LEFT1:
                arrowView.setImageResource(R.drawable.arrow_left);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow2_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow2_height);
                arrowView.setRotation(180);
                break;
            case BOTTOM_LEFT2:
                arrowView.setImageResource(R.drawable.arrow_left1);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow7_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow7_height);
                arrowView.setRotation(180);
                break;
            case TOP_STRAIGHT:
                arrowView.setImageResource(R.drawable.arrow_straight);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow5_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow5_height);
                break;
            case BOTTOM_DOWN:
                arrowView.setImageResource(R.drawable.arrow_bottom);
                break;
            default:
                break;
        }
        // New params with the current sizes make the next layout pass resize the arrow;
        // positionArrow runs each frame through applyClipRect.
        arrowLayoutParams = new RelativeLayout.LayoutParams(arrowWidth, arrowHeight);
        arrowView.setLayoutParams(arrowLayoutParams);
    }

    /**
     * Marks a transition as started and computes its end hole; with a null target nothing is
     * posted, and the hole stays where it is.
     */
    private void startAnimation(long duration, View targetView, boolean reverse) {
        animating = true;
        this.duration = duration;
        reverseAnimation = reverse;
        startTime = System.currentTimeMillis();
        int[] location = new int[2];
        if (targetView != null) {
            targetView.getLocationInWindow(location);
            captureWindowLocation(targetView);
            if (AppUtils.isRtl()) {
                if (targetView.getId() == R.id.fab_menu_id)
                    location[0] = windowLocation[0];
            }

            int w = targetView.getWidth();
            int h = targetView.getHeight();
            // The reverse shape matches initViews' circular case: a centred square of side scale
            // times the shorter side.
            if (reverse) {
                if (w == h) {
                    // w = h = 80, scale 1.5 at (100, 200) gives left 100 - 0.5*80/2 = 80 and right
                    // 100 + 80*1.25 = 200, a 120-wide square.
                    endRect = new Rect(
                            (int) (location[0] - (scale - 1f) * w / 2),
                            (int) (location[1] - (scale - 1f) * h / 2),
                            (int) (location[0] + w * ((scale - 1f) / 2 + 1)),
                            (int) (location[1] + h * ((scale - 1f) / 2 + 1)));
                } else if (w > h) {
                    int diff = (w - h) / 2;
                    endRect = new Rect(
                            (int) (location[0] + diff - (scale - 1f) * h / 2),
                            (int) (location[1] - (scale - 1f) * h / 2),
                            (int) (location[0] + (w - diff) + (scale - 1f) / 2 * h),
                            (int) (location[1] + h + h * ((scale - 1f) / 2)));
                } else {
                    int diff = (h - w) / 2;
                    endRect = new Rect(
                            (int) (location[0] - (scale - 1f) * w / 2),
                            (int) (location[1] + diff - (scale - 1f) * w / 2),
                            (int) (location[0] + ((scale - 1f) / 2 + 1) * w),
                            (int) (location[1] + diff + w * ((scale - 1f) / 2 + 1)));
                }
                // Half the square's side (60 in the example), so the hole ends as a circle;
                // integer division drops any odd pixel.
                endRadius = ((w > h) ? endRect.width() : endRect.height()) / 2;
            } else {
                endRect = new Rect(
                        (int) (location[0] - (scale - 1f) * w / 2),
                        (int) (location[1] - (scale - 1f) * h / 2),
                        (int) (location[0] + w * ((scale - 1f) / 2 + 1)),
                        (int) (location[1] + h * ((scale - 1f) / 2 + 1)));

                // Sharp corners at the end; the radius shrinks from startRadius to 0 over the
                // transition.
                endRadius = 0;
            }
            // The click area becomes visible now but stays on the old hole until the task promotes
            // endRect at the end.
            overlayButton.setVisibility(VISIBLE);
            // Starts the loop; the first run computes progress from startTime.
            handler.post(animationTask);
        }
    }

    // In RTL the FAB menu's window location is shifted left by its own width
    private void captureWindowLocation(View target) {
        // Only in RTL and only for that view id is windowLocation written here; otherwise it keeps
        // what onDraw last stored.
        if (AppUtils.isRtl()) {
            if (target != null) {
                if (target.getId() == R.id.fab_menu_id) {
                    target.getLocationInWindow(windowLocation);
                    windowLocation[0] = windowLocation[0] - target.getWidth() ;
                }
            }
        }
    }

    /**
     * Starts the next step: stores the message swapped in mid-transition, the target and the next
     * arrow placement, then animates. A messageView created here gets only a text size, not the
     * colour and typeface set in initViews.
     */
    public void show(long duration, View targetView, boolean reverse, String message, ArrowPlacement nextPlacement, float scale) {
        if (messageView == null) {
            messageView = new TextView(context);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coach_mark_text_size));
            addView(messageView);
        }
        applyTextAlignment();
        messageText = message;
        this.targetView = targetView;
        nextArrowPlacement = nextPlacement;
        this.scale = scale;
        startAnimation(duration, targetView, reverse);
    }

    /**
     * Also stores the alignment applied when the arrow placement changes mid-transition.
     */
    public void show(long duration, View targetView, boolean reverse, String message, ArrowPlacement nextPlacement, float scale, TextAlignment nextTextAlignment) {
        if (messageView == null) {
            messageView = new TextView(context);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coach_mark_text_size));
            addView(messageView);
        }
        applyTextAlignment();
        messageText = message;
        this.targetView = targetView;
        nextArrowPlacement = nextPlacement;
        pendingTextAlignment = nextTextAlignment;
        this.scale = scale;
        startAnimation(duration, targetView, reverse);
    }
    
    /**
     * keepHCenterAligned stops the SCREEN_RIGHT_ALIGNED layout from forcing centred gravity on the
     * text.
     */
    public void show(long duration, View targetView, boolean reverse, String message, ArrowPlacement nextPlacement, float scale, TextAlignment nextTextAlignment,boolean keepHCenterAligned) {
        if (messageView == null) {
            messageView = new TextView(context);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coach_mark_text_size));
            addView(messageView);
        }
        applyTextAlignment();
        messageText = message;
        this.targetView = targetView;
        nextArrowPlacement = nextPlacement;
        pendingTextAlignment = nextTextAlignment;
        this.scale = scale;
        keepAlignment=keepHCenterAligned;
        startAnimation(duration, targetView, reverse);
    }

    /**
     * The text position switches at once, so the outgoing text is laid out by the new position
     * during its fade-out, while the string and arrow switch in the middle.
     */
    public void show(long duration, View targetView, boolean reverse, String message, TextPosition nextTextPosition, ArrowPlacement nextPlacement, float scale, TextAlignment nextTextAlignment) {
        if (messageView == null) {
            messageView = new TextView(context);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coach_mark_text_size));
            addView(messageView);
        }
        applyTextAlignment();
        messageText = message;
        this.targetView = targetView;
        nextArrowPlacement = nextPlacement;
        pendingTextAlignment = nextTextAlignment;
        this.scale = scale;
        textPosition = nextTextPosition;
        startAnimation(duration, targetView, reverse);
    }

    /**
     * Here applyTextAlignment runs only when the text view is first created.
     */
    public void show(long duration, View targetView, boolean reverse, String message, TextPosition nextTextPosition, ArrowPlacement nextPlacement, float scale) {
        if (messageView == null) {
            messageView = new TextView(context);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coach_mark_text_size));
            applyTextAlignment();
            addView(messageView);

        }
        textPosition = nextTextPosition;
        messageText = message;
        this.targetView = targetView;
        nextArrowPlacement = nextPlacement;
        this.scale = scale;
        startAnimation(duration, targetView, reverse);
    }

    /**
     * Refines the end hole of the current step, shrinking it by the insets; updateAnimation reads
     * endRect each frame, so a running transition picks it up. endRadius and the animation are
     * left as they are, and a null target changes nothing.
     */
    public void setTargetBounds(View target, int leftInset, int topInset, int rightInset, int bottomInset) {
        if (target == null) {
            return;
        }
        int[] location = new int[2];
        target.getLocationInWindow(location);
        captureWindowLocation(target);
        if (AppUtils.isRtl()) {
            if (target.getId() == R.id.fab_menu_id)
                location[0] = windowLocation[0];
        }
        endRect = null;

        int w = target.getWidth();
        int h = target.getHeight();
        // Uses the shape chosen by the last startAnimation, so it belongs after a show call.
        if (reverseAnimation) {
            if (w == h) {
                // Insets move each edge inward: a left inset of 10 moves the left edge 10 px
                // right.
                endRect = new Rect(
                        (int) (location[0] - (scale - 1f) * w / 2) + leftInset,
                        (int) (location[1] - (scale - 1f) * h / 2) + topInset,
                        (int) (location[0] + w * ((scale - 1f) / 2 + 1)) - rightInset,
                        (int) (location[1] + h * ((scale - 1f) / 2 + 1)) - bottomInset);
            } else if (w > h) {
                int diff = (w - h) / 2;
                endRect = new Rect(
                        (int) (location[0] + diff - (scale - 1f) * h / 2) + leftInset,
                        (int) (location[1] - (scale - 1f) * h / 2) + topInset,
                        (int) (location[0] + (w - diff) + (scale - 1f) / 2 * h) - rightInset,
                        (int) (location[1] + h * ((scale - 1f) / 2 + 1)) - bottomInset);
            } else {
                int diff = (h - w) / 2;
                endRect = new Rect(
                        (int) (location[0] - (scale - 1f) * w / 2) + leftInset,
                        (int) (location[1] + diff - w * (scale - 1f) / 2) + topInset,
                        (int) (location[0] + w * ((scale - 1f) / 2 + 1)) - rightInset,
                        (int) (location[1] + diff + w * ((scale - 1f) / 2 + 1)) - bottomInset);
            }
        } else {
            endRect = new Rect(
                    (int) (location[0] - (scale - 1f) * w / 2) + leftInset,
                    (int) (location[1] - (scale - 1f) * h / 2) + topInset,
                    (int) (location[0] + w * ((scale - 1f) / 2 + 1)) - rightInset,
                    (int) (location[1] + h * ((scale - 1f) / 2 + 1)) - bottomInset);
        }

    }

    /**
     * Shrinks the visible hole from startRect by the insets without touching startRect or the
     * click area; the next updateAnimation overwrites animRect from startRect and endRect, so the
     * insets last only until then. target must be non-null.
     */
    public void setClipInsets(View target, int leftInset, int topInset, int rightInset, int bottomInset) {
        int[] location = new int[2];
        target.getLocationInWindow(location);
        captureWindowLocation(target);
        if (AppUtils.isRtl()) {
            if (target.getId() == R.id.fab_menu_id)
                location[0] = windowLocation[0];
        }
        animRect = new Rect(
        		startRect.left + leftInset ,
        		startRect.top + topInset,
        		startRect.right - rightInset,
        		startRect.bottom - bottomInset );

        // In reverse mode the start radius is reset to half the start box's shorter side so the
        // corners match the circle shape.
        if (reverseAnimation)
            startRadius = (startRect.width() > startRect.height() ? startRect.height() : startRect.width()) / 2;
        applyClipRect(animRect);
        invalidate();
    }

    public void setCoachMarkListener(CoachMarkListener listener) {
        overlayListener = listener;
    }

    /**
     * Stored only once a text view exists.
     */
    public void setTextViewCenter(boolean onOff) {
        if (messageView != null)
            textCentered = onOff;
    }

    /**
     * Takes effect only at the next mid-transition arrow placement change in setUpView.
     */
    public void setTextViewAlignment(TextAlignment alignment) {
        pendingTextAlignment = alignment;
    }

    /**
     * Maps linear progress t in [0,1] to an eased value by scaling it to elapsed time over d, then
     * floors any negative result at 0.
     */
    public float computeEasedValue(float t, int b, int c, int d) {
        float value = easeInOutCubic((t) * d, b, c - b, (float) d);
        if (value < 0) {
            return 0;
        } else {
            return value;
        }
    }

    /**
     * Cubic ease-in-out: t is elapsed time, b the start, c the change and d the total. Halfway,
     * t/(d/2) = 1 takes the second branch and gives c/2*(-1 + 2) = c/2; at a quarter, 0.5 gives
     * c/2*0.125 = 0.0625c.
     */
    public float easeInOutCubic(float t, float b, float c, float d)
    {
        if ((t /= d / 2) < 1) return c / 2 * t * t * t + b;
        t -= 2;
        return c / 2 * (t * t * t + 2) + b;
    }

    /**
     * Hiding keeps the text from being placed or faded in, but the fade-out and mid-transition
     * text swap still run.
     */
    public void setTextHidden(boolean hide) {
        textLayoutSuppressed = hide;
    }

    /**
     * Multipliers on the padding dimensions. bottomOffset scales bottom text spacing; topOffset
     * scales top and side spacing.
     */
    public void setTextOffsets(float bottomOffset, float topOffset) {
        // A value of 0 removes the padding term, leaving the text flush against the arrow or the
        // hole edge.
        bottomTextOffset = bottomOffset;
        topTextOffset = topOffset;
    }

    /**
     * Used by setUpView: ABOVE_ARROW only for TOP text and SCREEN_RIGHT_ALIGNED only for BOTTOM
     * text; other combinations fall to default x offsets.
     */
    public enum TextAlignment {
        CENTER, ARROW_CENTER, ARROW_START, ARROW_END, SCREEN_RIGHT_ALIGNED, ABOVE_ARROW
    }

    /**
     * Selects which of setUpView's layouts places the text relative to the hole and the arrow.
     */
    public enum TextPosition {
        TOP, CENTER, BOTTOM
    }

    /**
     * BOTTOM_DOWN has no case of its own in createArrow or positionArrow, so it uses their default
     * placement above the hole.
     */
    public enum ArrowPlacement {
        TOP_LEFT, DOWN_STRAIGHT, BOTTOM_RIGHT, BOTTOM_LEFT, BOTTOM_TEXT_LEFT, BOTTOM_DOWN, TOP_STRAIGHT, BOTTOM_STRAIGHT, BOTTOM_LEFT1,BOTTOM_LEFT2
    }

}
